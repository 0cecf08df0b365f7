package app.tasks.impl;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Listeners waiting for a task to complete. Each one is called once and then dropped; calls run
 * outside the lock.
 */
final class ListenerQueue<TResult> {
    private final Object lock = new Object();
    private final Queue<Consumer<TaskImpl<TResult>>> queue = new ArrayDeque<>();

    void add(Consumer<TaskImpl<TResult>> listener) {
        synchronized (lock) {
            queue.add(listener);
        }
    }

    void notifyListeners(TaskImpl<TResult> task) {
        while (true) {
            final Consumer<TaskImpl<TResult>> listener;
            synchronized (lock) {
                listener = queue.poll();
            }
            if (listener == null) {
                return;
            }
            listener.accept(task);
        }
    }
}
