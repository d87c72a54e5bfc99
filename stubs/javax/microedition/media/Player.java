// Stand-in for the phone's platform API (JSR-135 media): the members of Player the app calls.
package javax.microedition.media;

public interface Player {
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;
    long TIME_UNKNOWN = -1;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();

    long getMediaTime();

    long getDuration();

    int getState();

    void addPlayerListener(PlayerListener listener);

    Control getControl(String type);
}
