// Stand-in for the phone's media player (JSR-135), the Player that Manager hands out.
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a PCM WAV stream without sound (this host has no audio output). realize reads the stream,
 * over HTTP when made from a URL, and takes the duration from its header; while started the media
 * time follows the clock, and at the end of the received data the listeners get END_OF_MEDIA, or
 * ERROR when the stream held less than its header announced.
 */
final class StreamPlayer implements Player, VolumeControl, Runnable {
    private final String url;
    private InputStream in;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int level = 100;
    // microseconds
    private long duration = TIME_UNKNOWN;
    private long received;
    private long mediaTime;
    // clock (ms) of the last start
    private long startedAt;

    StreamPlayer(String url, InputStream in) {
        this.url = url;
        this.in = in;
    }

    public void realize() throws MediaException {
        synchronized (this) {
            check();
            if (state != UNREALIZED) {
                return;
            }
        }
        HttpConnection c = null;
        try {
            if (url != null) {
                c = (HttpConnection) Connector.open(url);
                if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new MediaException(url + ": HTTP " + c.getResponseCode());
                }
                in = c.openInputStream();
            }
            readWav(new DataInputStream(in));
        } catch (IOException e) {
            throw new MediaException(e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }
    }

    /** The byte rate comes from the "fmt " chunk; the "data" chunk is read to its announced end. */
    private void readWav(DataInputStream d) throws IOException, MediaException {
        byte[] h = new byte[12];
        d.readFully(h);
        if (!new String(h, 0, 4).equals("RIFF") || !new String(h, 8, 4).equals("WAVE")) {
            throw new MediaException("not a WAV stream");
        }
        long byteRate = 0;
        for (d.readFully(h, 0, 8); !new String(h, 0, 4).equals("data"); d.readFully(h, 0, 8)) {
            byte[] chunk = new byte[le(h, 4) + (le(h, 4) & 1)];
            d.readFully(chunk);
            if (new String(h, 0, 4).equals("fmt ")) {
                byteRate = le(chunk, 8);
            }
        }
        if (byteRate == 0) {
            throw new MediaException("no fmt chunk before the data");
        }
        long size = le(h, 4) & 0xFFFFFFFFL;
        long bytes = 0;
        byte[] buffer = new byte[4096];
        for (int n; bytes < size && (n = d.read(buffer, 0, (int) Math.min(buffer.length, size - bytes))) > 0;) {
            bytes += n;
        }
        synchronized (this) {
            duration = size * 1000000L / byteRate;
            received = bytes * 1000000L / byteRate;
        }
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    public void prefetch() throws MediaException {
        realize();
        synchronized (this) {
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        prefetch();
        synchronized (this) {
            check();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            new Thread(this).start();
        }
        update(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public void stop() throws MediaException {
        Long time;
        synchronized (this) {
            check();
            if (state != STARTED) {
                return;
            }
            mediaTime = getMediaTime();
            state = PREFETCHED;
            notifyAll();
            time = new Long(mediaTime);
        }
        update(PlayerListener.STOPPED, time);
    }

    /** Waits out one start; the end of the received data stops the player. */
    public void run() {
        synchronized (this) {
            for (long start = startedAt;;) {
                if (state != STARTED || startedAt != start) {
                    return;
                }
                long left = (received - getMediaTime()) / 1000;
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // After the end of media, mediaTime stays at the end, so a later start ends again at
            // once; a JSR-135 player instead restarts from the beginning of the media.
            mediaTime = received;
            state = PREFETCHED;
        }
        if (received < duration) {
            update(PlayerListener.ERROR, "the stream ended after " + received / 1000 + " of " + duration / 1000 + " ms");
        } else {
            update(PlayerListener.END_OF_MEDIA, new Long(received));
        }
    }

    public void deallocate() {
        try {
            stop();
        } catch (MediaException e) {
        }
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            notifyAll();
        }
        update(PlayerListener.CLOSED, null);
    }

    public synchronized long getMediaTime() {
        check();
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(received, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized long getDuration() {
        check();
        return duration;
    }

    public synchronized int getState() {
        return state;
    }

    public void addPlayerListener(PlayerListener listener) {
        check();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public synchronized Control getControl(String type) {
        // Only CLOSED is refused here; a real Player also throws IllegalStateException when
        // getControl is called while UNREALIZED.
        check();
        return type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    public synchronized int setLevel(int level) {
        // The level is clamped as the real VolumeControl does, but no VOLUME_CHANGED event goes to
        // the listeners as it does on a real player.
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    private void check() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void update(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
