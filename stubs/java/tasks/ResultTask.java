// Stand-in for Play services Tasks (com.google.android.gms.tasks.Task): completes once with a
// result or an exception; success and failure listeners run on the main thread, also when they are
// added after completion.
package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ResultTask {

    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    /**
     * The activity is the listener's scope in the real API; here it only marks the main-thread call.
     */
    public ResultTask addOnSuccessListener(Activity activity, SuccessListener listener) {
        return addListener(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    public ResultTask addOnFailureListener(Activity activity, FailureListener listener) {
        return addListener(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private ResultTask addListener(Runnable call) {
        synchronized (listeners) {
            if (!complete) {
                listeners.add(call);
                return this;
            }
        }
        post(call);
        return this;
    }

    private void complete(Object value, Exception e) {
        List<Runnable> waiting;
        synchronized (listeners) {
            result = value;
            exception = e;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable call : waiting) {
            post(call);
        }
    }

    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
