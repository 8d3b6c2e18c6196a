/*
 * Packs one of several deferred actions into a single Runnable. The constructor stores a mode and
 * two arguments, and run() picks the action by mode. Each case works only on objects passed in: an
 * executor, a screen, a listener holder, a latch and others. Each action runs once and returns. An
 * instance keeps no state of its own beyond the three final fields, so running it again repeats
 * the same action.
 */
package app.tasks;

import android.database.SQLException;
import android.graphics.Typeface;
import android.util.Log;

import androidx.car.app.Screen;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several actions chosen by mode. firstArg and secondArg are cast to the types that
 * mode expects, so passing the wrong types throws ClassCastException only when run() is called.
 * Mode 7 and any value above 14 reach the default branch.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Values without a case, including negatives, make run() return without doing anything.
     */
    public final int mode;
    /**
     * In most modes this is the receiver that the action works on. In mode 9 it holds the
     * Callable.
     */
    public final Object firstArg;
    /**
     * In most modes this is the argument handed to the action. In mode 9 it is the receiver whose
     * q field gets the outcome.
     */
    public final Object secondArg;

    public DispatchRunnable(int mode, Object firstArg, Object secondArg) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SerialExecutor this_ = (SerialExecutor) this.firstArg;
                Runnable runnable = (Runnable) this.secondArg;
                // getClass() throws NullPointerException here if the executor is null, before the
                // task runs.
                this_.getClass();
                // The finally block starts the next queued task even if this one throws. Without
                // it, active would stay set and later tasks in the SerialExecutor would never run.
                try {
                    runnable.run();
                } finally {
                    this_.scheduleNext();
                }
                return;
            }
            case 1: {
                final androidx.car.app.Screen screen = (androidx.car.app.Screen) this.firstArg;
                final androidx.lifecycle.o_2 event = (androidx.lifecycle.o_2) this.secondArg;
                Screen.c(screen, event);
                return;
            }
            case 2: {
                final y4.e_2 this$1 = (y4.e_2) this.firstArg;
                final Typeface val$currentTypeface = (Typeface) this.secondArg;
                this$1.E(val$currentTypeface);
                return;
            }
            case 3: {
                androidx.profileinstaller.ProfileInstallerInitializer this_ = (androidx.profileinstaller.ProfileInstallerInitializer) this.firstArg;
                final android.content.Context context = (android.content.Context) this.secondArg;
                this_.getClass();
                // Both branches build a Handler on the main looper. Only the construction differs
                // between API level 28 and higher and older levels.
                final android.os.Handler innerHandler = (android.os.Build.VERSION.SDK_INT >= 28) ?
                        w1.h_2.a(android.os.Looper.getMainLooper()) : new android.os.Handler(android.os.Looper.getMainLooper());
                final int jitter = 1000;
                int baseDelay = 5000;
                // The delay is 5000 ms plus 0 to 999 ms, so 5000 to 5999 ms in total. Math.max
                // keeps the bound at 1 or more, since nextInt rejects a bound of zero or less.
                int jitterValue = new java.util.Random().nextInt(Math.max(jitter, 1));
                // The handler only schedules ContextRunnable with mode 1 on the main thread, and
                // this case returns at once without waiting for it.
                innerHandler.postDelayed(new ContextRunnable(context, 1), baseDelay + jitterValue);
                return;
            }
            case 4: {
                final com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService this$0 = (com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService) this.firstArg;
                final android.app.job.JobParameters params = (android.app.job.JobParameters) this.secondArg;
                // Passing false for wantsReschedule tells the job scheduler this job is complete
                // and should not be retried.
                this$0.jobFinished(params, false);
                return;
            }
            case 5: {
                h7.r_2 this_ = (h7.r_2) this.firstArg;
                d8.c_2 result = (d8.c_2) this.secondArg;
                // A second call fails here once b no longer holds its initial value.
                if (this_.b != h7.r_2.d) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                d8.a_2 storedListener;
                // The listener is taken and cleared, and the result is stored, under the lock. The
                // listener is called only after the lock is released.
                synchronized (this_) {
                    storedListener = this_.a;
                    this_.a = null;
                    this_.b = result;
                }
                storedListener.d(result);
                return;
            }
            case 6: {
                h7.p_2 this_ = (h7.p_2) this.firstArg;
                d8.c_2 result = (d8.c_2) this.secondArg;
                // Both fields are read and changed under the same lock, so each result is either
                // queued in a or added to b, never both.
                synchronized (this_) {
                    // While b is null, the result is kept in a for later. Otherwise its value is
                    // fetched now with get() and added to b.
                    if (this_.b == null) {
                        this_.a.add(result);
                    } else {
                        this_.b.add(result.get());
                    }
                }
                return;
            }
            case 8: {
                final i7.a_2 this_ = (i7.a_2) this.firstArg;
                final Runnable target = (Runnable) this.secondArg;
                // The priority and StrictMode policy apply to the current thread and remain in
                // effect after target returns.
                android.os.Process.setThreadPriority(this_.c);
                android.os.StrictMode.ThreadPolicy policy = this_.d;
                if (policy != null) {
                    android.os.StrictMode.setThreadPolicy(policy);
                }
                target.run();
                return;
            }
            case 9: {
                final Callable<?> callable = (Callable<?>) this.firstArg;
                final x8.c_2 this_ = (x8.c_2) this.secondArg;
                // Any Exception from call() goes to j. Errors are not caught here.
                try {
                    // The value from call(), even null, goes to i. The catch also covers i itself,
                    // so an Exception thrown inside i is passed to j as well.
                    Object result = callable.call();
                    w.g_2 future = (i7.h_2) this_.q;
                    future.i(result);
                } catch (Exception e) {
                    w.g_2 future = (i7.h_2) this_.q;
                    future.j(e);
                }
                return;
            }
            case 10: {
                final s7.c_2 this$0 = (s7.c_2) this.firstArg;
                final CountDownLatch latch = (CountDownLatch) this.secondArg;
                // getClass() throws NullPointerException for a null receiver before the latch is
                // touched.
                this$0.getClass();
                try {
                    h3.e_2 transport = this$0.h;
                    h3.c_2 priority = h3.c_2.HIGHEST;
                    // Only a k3.p_2 transport takes the path below. Any other transport only logs
                    // a warning, when that tag is loggable at warn level.
                    if (transport instanceof k3.p_2) {
                        k3.i_2 transportContext = ((k3.p_2) transport).a.c(priority);
                        k3.r_2.a().d.a(transportContext, 1);
                    } else {
                        String tag = p8.b_2.S("ForcedSender");
                        // Level 5 is Log.WARN.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport));
                        }
                    }
                } catch (SQLException ignored) {
                }
                // An SQLException from the send is swallowed above, so this countDown still
                // releases threads waiting on the latch.
                latch.countDown();
                return;
            }
            case 11: {
                final l8.w_2 this_ = (l8.w_2) this.firstArg;
                final android.content.Context context = (android.content.Context) this.secondArg;
                // The preferences are loaded at most once. A null context leaves a unset. Mode 0
                // is Context.MODE_PRIVATE.
                if (this_.a == null && context != null) {
                    this_.a = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                }
                return;
            }
            case 12: {
                final com.google.firebase.perf.metrics.AppStartTrace this$0 = (com.google.firebase.perf.metrics.AppStartTrace) this.firstArg;
                final w8.d0_2 appStartBuilder = (w8.d0_2) this.secondArg;
                this$0.getClass();
                w8.g0_2 traceMetric = (w8.g0_2) appStartBuilder.j();
                this$0.q.c(traceMetric, w8.i_2.FOREGROUND_BACKGROUND);
                return;
            }
            case 13: {
                final u8.f_2 this$0 = (u8.f_2) this.firstArg;
                final u8.b_2 pair = (u8.b_2) this.secondArg;
                this$0.getClass();
                // The pair's a and b fields are passed in that order.
                this$0.d(pair.a, pair.b);
                return;
            }
        }
    }
}
