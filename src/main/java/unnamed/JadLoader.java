package unnamed;

import com.nokia.mid.impl.jms.core.JADFile;

import java.io.IOException;

/**
 * Fetches a JAD file and reports it unless the downloader was closed in the meantime. An empty
 * body reports through reportError even when closed; an IOException reports only when still open.
 */
final class JadLoader
        implements Runnable {

    final public void run() {
        if (Downloader.isClosed(downloader)) {
            return;
        }
        try {
            byte[] data = Downloader.fetchBytes(downloader, this.url);
            if (data.length == 0) {
                
                Downloader.reportError(downloader);
                return;

            }
            JADFile jf = new JADFile(data, null);
            if (!Downloader.isClosed(downloader))
            {
                Downloader.getListener(downloader).onJadReady(jf, data.length);
            }
        } catch (IOException e) {
            if (!Downloader.isClosed(downloader)) {
                Downloader.reportError(downloader);
            }
        }
    }
    final private String url;
    final private Downloader downloader;

    JadLoader(Downloader dl, String url) {
        this.downloader = dl;
        this.url = url;
    }
}
