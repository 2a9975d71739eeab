package app.instance;

import core.DialogItemHolder;

public abstract class InstanceProvider {
    /**
     * Checks the holder's state, then returns the component stored under this class.
     */
    public static synchronized InstanceProvider getInstance(DialogItemHolder dialogItemHolder) {
        dialogItemHolder.checkState();
        return (InstanceProvider) dialogItemHolder.components.get(InstanceProvider.class);
    }
}
