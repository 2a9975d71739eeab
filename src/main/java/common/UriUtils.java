package common;

/**
 * Base of the app's task-executor singletons (AppContext, MainThreadGuard); it holds no state.
 */
public abstract class UriUtils {
}
