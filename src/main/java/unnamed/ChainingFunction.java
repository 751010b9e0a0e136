/*
 * Chains a step after an earlier result: both kinds submit the stored task to the runner's
 * executor, record the pending result with the runner's logger under code 15303, and return it as
 * the next future. The incoming value is only cast and is not otherwise used.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class ChainingFunction implements FutureCallback {
    public final int kind;
    public final FutureRunner runner;
    public final Task2 task;

    public ChainingFunction(FutureRunner runner, Task2 task, int i) {
        this.kind = i;
        this.runner = runner;
        this.task = task;
    }

    @Override
    public final ListenableFuture runChained(Object value) {
        int i = this.kind;
        Task2 task = this.task;
        FutureRunner runner = this.runner;
        switch (i) {
            case 0:
                // Kind 0 expects a Void input, and any other kind expects a List; a wrong type
                // fails the cast.
                Void ignored = (Void) value;
                PendingResult pending = runner.executor.submit(task);
                runner.logger.record(15303, pending);
                return pending;
            default:
                List list = (List) value;
                PendingResult pending2 = runner.executor.submit(task);
                runner.logger.record(15303, pending2);
                return pending2;
        }
    }
}
