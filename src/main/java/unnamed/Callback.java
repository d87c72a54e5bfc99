package unnamed;

/**
 * Single-method callback that receives a FeedStatus.
 */
public interface Callback {

    public void onStatus(final FeedStatus status);

}
