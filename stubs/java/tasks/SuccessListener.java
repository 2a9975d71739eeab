// Stand-in for Play services Tasks (com.google.android.gms.tasks.OnSuccessListener): called on the
// main thread with the task's result.
package tasks;

public interface SuccessListener {
    void onSuccess(Object result);
}
