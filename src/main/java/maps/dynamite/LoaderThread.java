package maps.dynamite;

/**
 * The "GmsDynamite" thread: it only waits, so that its context class loader can be handed out for
 * as long as the process lives. Interrupting it ends it.
 */
public final class LoaderThread extends Thread {

    public LoaderThread(ThreadGroup group) {
        super(group, "GmsDynamite");
        setDaemon(true);
    }

    @Override
    public void run() {
        synchronized (this) {
            while (true) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
