package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Text helpers shared by the reader: dates in the Atom and HTTP forms, URL encoding, Base64 icon
 * data, splitting, the phone's language and the online state. CLDC 1.1 API only.
 */
public final class Codec
{
    private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";

    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Codec()
    {
    }

    /**
     * Milliseconds since the epoch for an Atom date ("2012-06-01T10:00:00Z", optionally with a
     * fraction or a +hh:mm offset) or an HTTP date ("Fri, 01 Jun 2012 10:00:00 GMT").
     */
    public static long parseDate(String text)
    {
        String s = text.trim();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long offset = 0;
        int comma = s.indexOf(',');
        if (comma != -1)
        {
            // HTTP: day, month name, year, hh:mm:ss, always GMT
            String[] f = split(s.substring(comma + 1).trim(), " ");
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(f[0]));
            c.set(Calendar.MONTH, MONTHS.indexOf(f[1]) / 3);
            c.set(Calendar.YEAR, Integer.parseInt(f[2]));
            s = f[3];
        }
        else
        {
            c.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(s.substring(5, 7)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(8, 10)));
            s = s.substring(11);
            int zone = Math.max(s.indexOf('+'), s.indexOf('-'));
            if (zone != -1)
            {
                offset = (Integer.parseInt(s.substring(zone + 1, zone + 3)) * 60
                        + Integer.parseInt(s.substring(zone + 4, zone + 6))) * 60000L;
                if (s.charAt(zone) == '+')
                {
                    offset = -offset;
                }
            }
        }
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(s.substring(3, 5)));
        c.set(Calendar.SECOND, Integer.parseInt(s.substring(6, 8)));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime() + offset;
    }

    /**
     * The date as display text in the phone's time zone, e.g. "1 Jun 2012 10:00".
     */
    public static String formatDate(long date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        int month = c.get(Calendar.MONTH);
        return c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS.substring(month * 3, month * 3 + 3) + " "
                + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    /**
     * The age of an entry against the current clock ("5 min ago"), taken from the published time,
     * or from the time it arrived when that is 0. After a day the date itself is shown.
     */
    public static String formatAge(long date, long arrived)
    {
        long time = date != 0 ? date : arrived;
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1)
        {
            return "Just now";
        }
        if (minutes < 60)
        {
            return minutes + " min ago";
        }
        if (minutes < 24 * 60)
        {
            return (minutes / 60) + " h ago";
        }
        return formatDate(time);
    }

    private static String twoDigits(int value)
    {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Replaces every occurrence of find.
     */
    public static String replace(String text, String find, String replacement)
    {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(find, from)) != -1)
        {
            sb.append(text.substring(from, at)).append(replacement);
            from = at + find.length();
        }
        return sb.append(text.substring(from)).toString();
    }

    /**
     * Splits on the literal separator; "1.2.3" with "." gives {"1", "2", "3"}.
     */
    public static String[] split(String text, String separator)
    {
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = text.indexOf(separator, from)) != -1)
        {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The phone's locale, e.g. "en-US"; callers use its first two characters.
     */
    public static String currentLanguage()
    {
        return System.getProperty("microedition.locale");
    }

    /**
     * URL-encodes the UTF-8 bytes of the text; a space becomes "%20".
     */
    public static String encode(String text)
    {
        byte[] bytes;
        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            bytes = text.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~')
            {
                sb.append((char) b);
            }
            else
            {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    /**
     * Decodes Base64 text (the icon data of a source); characters outside the alphabet are skipped.
     */
    public static byte[] decodeBase64(String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++)
        {
            int v = BASE64.indexOf(text.charAt(i));
            if (v == -1)
            {
                continue;
            }
            bits = (bits << 6) | v;
            count += 6;
            if (count >= 8)
            {
                count -= 8;
                out.write((bits >> count) & 0xff);
            }
        }
        return out.toByteArray();
    }

    /**
     * Opens the link once the MIDlet is back in the foreground (see BookshelfCanvas.showNotify).
     */
    public static void openLink(String url)
    {
        ReaderMIDlet.getInstance().setPendingUrl(true, url);
    }

    public static boolean isOnline()
    {
        return ReaderService.getInstance().getMode() == 1;
    }
}
