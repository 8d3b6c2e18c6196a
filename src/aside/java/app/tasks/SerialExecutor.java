/*
 * Queues submitted commands, each wrapped in a DispatchRunnable with mode 0, and passes them one
 * at a time to a delegate executor. The queue and the active field are only read or changed while
 * holding lock.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final Executor delegate;
    /**
     * Null after a poll finds the queue empty; execute then dispatches at once.
     */
    public Runnable active;
    public final Object lock = new Object();
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public SerialExecutor(ThreadExecutor delegate) {
        this.delegate = delegate;
    }

    public final void scheduleNext() {
        synchronized (this.lock) {
            Runnable runnable = this.tasks.poll();
            this.active = runnable;
            if (runnable != null) {
                this.delegate.execute(runnable);
            }
        }
    }

    @Override
    public final void execute(Runnable command) {
        synchronized (this.lock) {
            this.tasks.add(new DispatchRunnable(0, this, command));
            if (this.active == null) {
                scheduleNext();
            }
        }
    }
}
