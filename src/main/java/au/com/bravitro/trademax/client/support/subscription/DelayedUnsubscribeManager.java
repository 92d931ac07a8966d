package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.RunLater;

import com.google.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed unsubscribe actions on the FX thread, where they can be cancelled up to the moment they run.
 */
@Singleton
public class DelayedUnsubscribeManager {

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DelayedUnsubscribe");
        thread.setDaemon(true);
        return thread;
    });

    public interface Scheduled {
        void cancel();
    }

    public Scheduled schedule(UnsubscribeDelay delay, Runnable action) {
        final PendingAction pending = new PendingAction(action);
        pending.future = timer.schedule(() -> RunLater.runLater(pending), delay.getMillis(), TimeUnit.MILLISECONDS);
        return pending;
    }

    private static class PendingAction implements Runnable, Scheduled {
        private final Runnable action;
        private ScheduledFuture<?> future;
        // Read and written on the FX thread only, so a cancel before the run always wins.
        private boolean cancelled;

        PendingAction(Runnable action) {
            this.action = action;
        }

        @Override
        public void run() {
            if (!cancelled) {
                cancelled = true;
                action.run();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            future.cancel(false);
        }
    }
}
