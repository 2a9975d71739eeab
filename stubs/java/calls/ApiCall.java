// Stand-in for Play services common API (TaskApiCall): one call that an ApiClient runs, completing
// the task it is given.
package calls;

import tasks.ResultTask;

public interface ApiCall {
    void execute(ResultTask task);
}
