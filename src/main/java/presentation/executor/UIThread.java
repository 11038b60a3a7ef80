package presentation.executor;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.domain.executor.PostExecutionThread;

/**
 * Post-execution thread of the use cases: everything posted here runs on the main (UI) thread,
 * whatever thread posts it.
 */
public class UIThread implements PostExecutionThread {

    private static UIThread INSTANCE;
    private final Handler handler;

    /**
     * Creates the shared instance on the first call and returns the same one after that.
     */
    public static synchronized UIThread getInstance() {
        if (INSTANCE == null)
            INSTANCE = new UIThread();
        return INSTANCE;
    }

    private UIThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(Runnable runnable) {
        // Always posted, never run inline, even when called from the main thread.
        handler.post(runnable);
    }

    @Override
    public void post(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
