package com.company.product.services.tape.core;

import java.util.function.Predicate;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.core.exception.StoppedTapeOperationException;

/** Repeats a plugin call while the drive calibrates or is not ready, and while the cartridge identity can not be read. */
public final class TapeCalibrationRetry {

    @FunctionalInterface
    public interface TapeCall<R> {
        R call() throws Exception;
    }

    @FunctionalInterface
    public interface TapeAction {
        void run() throws Exception;
    }

    @FunctionalInterface
    public interface Sleeper {
        void sleep(long millis) throws InterruptedException;
    }

    private TapeCalibrationRetry() {
    }

    /**
     * Polls every pollSec seconds while the plugin reports the drive calibrating or not ready, and fails with
     * the plugin's error once timeoutSec seconds were waited; a result that the predicate finds unreadable is
     * asked for again until maxIdentityAttempts calls were made, and the last one is returned.
     */
    public static <R> R executeWithReadinessRetry(TapeCall<R> call, Predicate<R> unreadable, ProgressListener listener,
                                                  int timeoutSec, int pollSec, int maxIdentityAttempts,
                                                  Runnable onCalibrating, Runnable onIdentityRetry, Sleeper sleeper) throws Exception {
        int waitedSec = 0;
        int attempts = 1;
        while (true) {
            R result;
            try {
                result = call.call();
            } catch (TapeException e) {
                if (!isNotReady(e) || waitedSec >= timeoutSec) {
                    throw e;
                }
                onCalibrating.run();
                waitedSec += pause(listener, pollSec, sleeper);
                continue;
            }
            if (!unreadable.test(result) || attempts >= maxIdentityAttempts) {
                return result;
            }
            attempts++;
            onIdentityRetry.run();
            pause(listener, pollSec, sleeper);
        }
    }

    public static void runWithCalibrationRetry(TapeAction action, ProgressListener listener, int timeoutSec, int pollSec,
                                               Runnable onCalibrating, Sleeper sleeper) throws Exception {
        executeWithReadinessRetry(() -> {
            action.run();
            return null;
        }, result -> false, listener, timeoutSec, pollSec, 1, onCalibrating, null, sleeper);
    }

    private static int pause(ProgressListener listener, int sec, Sleeper sleeper) throws InterruptedException {
        if (listener != null && listener.isStopped()) {
            throw new StoppedTapeOperationException(Lang.get("services.tape.operation.stopped"));
        }
        sleeper.sleep(sec * 1000L);
        return sec;
    }

    private static boolean isNotReady(TapeException e) {
        return e.getReason() == TapeConstants.REASON.TAPE_UNDER_CALIBRATION || e.getReason() == TapeConstants.REASON.TAPE_NOT_READY;
    }
}
