// Stand-in for the Play Core task type (obfuscated b.c.a.b.a.f.e): completes once, then tells
// its listeners on the main looper.
package b.c.a.b.a.f;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e<T> {
    public interface OnCompleteListener<T> {
        void onComplete(e<T> task);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception error;

    /** Adds a completion listener; it is posted at once if the task is already complete. */
    public synchronized e<T> a(OnCompleteListener<T> listener) {
        if (complete) {
            main.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** True when the task completed successfully. */
    public synchronized boolean g() {
        return complete && error == null;
    }

    /** The result of a successful task. */
    public synchronized T e() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (error != null) throw new IllegalStateException("Task failed", error);
        return result;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private synchronized void finish(T value, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        error = exception;
        for (OnCompleteListener<T> listener : listeners) {
            main.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }
}
