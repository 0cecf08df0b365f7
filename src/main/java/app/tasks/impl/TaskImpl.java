/*
 * Holds a one-shot outcome, either a result or an exception, written once under a private lock.
 * setResult and setException fail through Preconditions.checkState if the task is already
 * complete, while trySetResult and trySetException return false instead. Each setter flips
 * completed inside the synchronized block, so when callers race only one records its value and
 * notifies the listener queue.
 */
package app.tasks.impl;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends BaseTask<TResult> {
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();
    private boolean completed;
    private TResult result;
    private Exception exception;

    TaskImpl() {}

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.completed = true;
            this.result = result;
        }

        // Listeners run after the lock is released, so a callback that reads this task or takes
        // other locks does not do so while holding this one.
        this.listeners.notifyListeners(this);
    }

    public final boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            } else {
                this.completed = true;
                this.result = result;
            }
        }

        this.listeners.notifyListeners(this);
        return true;
    }

    public final void setException(Exception value) {
        // A null exception is rejected before any state changes, so the task stays incomplete.
        Preconditions.checkNotNull(value, "Exception must not be null");
        synchronized (this.lock) {
            this.checkNotComplete();
            this.completed = true;
            this.exception = value;
        }

        this.listeners.notifyListeners(this);
    }

    public final boolean trySetException(Exception value) {
        Preconditions.checkNotNull(value, "Exception must not be null");
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            } else {
                this.completed = true;
                this.exception = value;
            }
        }

        this.listeners.notifyListeners(this);
        return true;
    }

    private final void checkNotComplete() {
        Preconditions.checkState(!this.completed, "Task is already complete");
    }
}
