/*
 * Callback whose onComplete TaskQueue calls after a task's run returns.
 */
package unnamed;

public interface TaskListener {

    public void onComplete();
}
