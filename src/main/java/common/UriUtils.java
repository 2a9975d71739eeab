package common;

/**
 * Base of the app's task-executor singletons (AppTaskExecutor, MainThreadGuard); it holds no state.
 */
public abstract class UriUtils {
}
