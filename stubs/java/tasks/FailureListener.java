// Stand-in for Play services Tasks (com.google.android.gms.tasks.OnFailureListener): called on the
// main thread with the exception the task failed with.
package tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
