/*
 * A process-wide singleton that queues each Runnable on the main looper through a new Handler, so
 * it runs later on the main thread even when posted from there.
 */
package adam.oiled.domainLayer.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class UIThread {

    private static final UIThread INSTANCE = new UIThread();

    private UIThread() {
    }

    public static UIThread getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
