/*
 * Runs each command on a new thread when mode is 0, and directly on the calling thread for any
 * other mode value.
 */
package app.tasks;

import java.util.concurrent.Executor;

public final class ThreadExecutor implements Executor {
    public final int mode;

    public ThreadExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.mode) {
            case 0:
                new Thread(command).start();
                return;
            default:
                command.run();
                return;
        }
    }
}
