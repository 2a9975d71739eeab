// Stand-in for a merged helper class of the original build: a plain lock object (the maps
// loader's locks), and f, the coroutine context key of a Job.
package androidx.lifecycle;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public class e0_2 {
    public static final CoroutineContext.Key<Job> f = Job.Key;
}
