/*
 * Continuation frame that records the value it is resumed with and re-enters SuspendTarget.run,
 * passing itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public final SuspendTarget owner;
    public Object result;
    public int label;
    public CursorValue cursor;

    public ResumeContinuation(SuspendTarget owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label while leaving its lower bits unchanged.
        this.label |= 0x80000000;
        return SuspendTarget.run(this.owner, this);
    }
}
