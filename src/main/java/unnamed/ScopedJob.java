/*
 * Declares a job contract with cancellation by cause, a select clause, a result value, suspending
 * awaits, and iteration.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface ScopedJob extends JobBase {
    ScopedJobFactory DEFAULT_KEY = ScopedJobFactory.INSTANCE;

    void cancel(CancellationException cancellation);

    SelectOption selectClause();

    Object getValue();

    Object awaitResult(ResumeFrame onComplete);

    JobIterator iterator();

    Object awaitNext(SuspendFrame frame);
}
