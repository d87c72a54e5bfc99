package unnamed;

import com.nokia.mid.impl.jms.core.JARFile;
import com.nokia.mid.impl.jms.file.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a JAR into the temporary folder, reporting progress in kB, and hands it to the
 * listener. An IOException is reported only while the downloader is still open.
 */
final class JarLoader implements Runnable, ProgressListener {

    private final Downloader downloader;
    private final String url;

    JarLoader(Downloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    public final void run() {
        if (Downloader.isClosed(downloader)) {
            return;
        }
        OutputStream out = null;
        File file;
        try {
            downloader.open(url);
            InputStream in = Downloader.getReader(downloader);
            Downloader.getReader(downloader).startProgressReports(this);
            file = Downloader.setFile(downloader, AppUtil.openCleanFile("enabler.jar"));
            out = AppUtil.openOutputStream(file);
            byte[] chunk = new byte[1024];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            out.close();
            out = null;
        } catch (IOException e) {
            if (!Downloader.isClosed(downloader)) {
                Downloader.reportError(downloader);
            }
            return;
        } finally {
            // Closing the reader also ends its ProgressReporter, on failure too.
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(Downloader.getReader(downloader));
            FileUtil.closeQuietly(Downloader.getConnection(downloader));
        }
        if (!Downloader.isClosed(downloader)) {
            Downloader.getListener(downloader).onJarReady(new JARFile(file));
        }
    }

    public final void onProgress(int bytesRead) {
        Downloader.getListener(downloader).onStatus(bytesRead / 1024);
    }
}
