/*
 * Sleeps about 100 ms on its own thread, then calls refocusSearch on the screen's form; an
 * interruption only shortens the wait.
 */
package unnamed;

final class SearchThread extends Thread {
    private final SearchScreen screen;

    SearchThread(SearchScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        SearchScreen.getSearchForm(this.screen).refocusSearch();
    }
}
