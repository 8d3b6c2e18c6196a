/*
 * Exposes the shared EmitReference as a three-argument function, after passing it to aa.f_2.b with
 * 3.
 */
package app.flow;

import ra.q_2;

public abstract class EmitFunctionHolder {
   public static final q_2 emitFunction;

   static {
      EmitReference reference = EmitReference.emitReference;
      aa.f_2.b(3, reference);
      emitFunction = reference;
   }
}
