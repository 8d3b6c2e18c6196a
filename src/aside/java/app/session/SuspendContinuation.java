/*
 * Continuation object for SuspendBlock: n stores its argument in result, sets the sign bit of
 * label, and hands this object back to block.run, returning whatever run returns.
 */
package app.session;

import java.util.Iterator;
import java.util.Map;

public final class SuspendContinuation extends na.c_2 {
    public Object result;
    public int label;
    public Map map;
    public Iterator iterator;
    public SessionStore store;
    public ib.a_2 mutex;
    public Map resultMap;
    public Object current;
    public final SuspendBlock block;

    public SuspendContinuation(SuspendBlock suspendBlock, la.e_2 continuation) {
        super(continuation);
        this.block = suspendBlock;
    }

    @Override
    public final Object n(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.block.run(this);
    }
}
