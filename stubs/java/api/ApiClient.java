// Stand-in for Play services common API (GoogleApi): runs a call in this process, with no remote
// service, and returns the task the call completes.
package api;

import calls.ApiCall;
import tasks.ResultTask;

public class ApiClient {

    /**
     * method is 0 for a read and 1 for a write; both run the call at once.
     */
    public ResultTask execute(int method, ApiCall call) {
        ResultTask task = new ResultTask();
        call.execute(task);
        return task;
    }
}
