/*
 * A cancellation exception that records the collector that aborted a flow and carries no stack
 * trace.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {

   public AbortFlowException(db.c_2 owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public final Throwable fillInStackTrace() {
      // An empty trace means no frames are captured, so creating and throwing this stays cheap.
      setStackTrace(new StackTraceElement[0]);
      return this;
   }

   public final transient db.c_2 owner;
}
