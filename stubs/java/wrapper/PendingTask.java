// Stand-in for Play services dynamic (DeferredLifecycleHelper's queued lifecycle step): a task run
// once the remote delegate exists, with the lifecycle state it brings the delegate to.
package wrapper;

public interface PendingTask {

    int getState();

    void run();
}
