// Replacement for androidx.lifecycle.LifecycleOwner: only tells whether the owner has been destroyed.
package androidx.lifecycle;

/** Owner of back callbacks; a destroyed owner's callbacks are dropped by the dispatcher. */
public interface LifecycleOwner {
    /**
     * The library's interface offers getLifecycle() instead.
     */
    boolean isDestroyed();
}
