// Stand-in for the phone's platform API (Nokia JMS installer): an application descriptor.
package com.nokia.mid.impl.jms.core;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class JADFile {
    final byte[] data;
    private final Hashtable properties = new Hashtable();

    /** Reads "Key: Value" lines (UTF-8); lines without a colon are skipped. */
    public JADFile(byte[] data, String uri) {
        this.data = data;
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int colon = line.indexOf(':');
            if (colon > 0) {
                properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            start = end + 1;
        }
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }
}
