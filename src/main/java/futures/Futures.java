/*
 * Delivers a completed future's outcome to a FutureCallback. addCallback registers a
 * CallbackRunnable as the future's listener on the given executor. When it runs, getDone fetches
 * the result, which goes to onSuccess, while the cause of a thrown ExecutionException, or any
 * RuntimeException or Error, goes to onFailure.
 */
package futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends FuturesBase {
    public static void addCallback(
            ListenableFuture future, FutureCallback callback, Executor executor) {
        // A null callback fails here, at registration, rather than later when the future
        // completes.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable(future, callback), executor);
    }

    private static final class CallbackRunnable implements Runnable {
        final Future future;
        final FutureCallback callback;

        CallbackRunnable(Future future, FutureCallback callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Future future = this.future;

             Object value;
            try {
                value = getDone(future);
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                callback.onFailure(e);
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess propagates instead of
            // being passed to onFailure.
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(callback).toString();
        }
    }

    public static Object getDone(Future future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return FutureResults.getResult(future);
    }
}
