/*
 * Callback interface whose single method receives a FeedStatus update.
 */
package unnamed;

public interface FeedStatusListener {

    public void onStatus(final FeedStatus status);

}
