/*
 * A function reference that calls emit on the collector given as its first argument, passing it
 * the value and continuation.
 */
package app.flow;

import ra.q_2;

public final class EmitReference extends sa.h_2 implements q_2 {
   public static final EmitReference emitReference;

   public EmitReference(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }

   @Override
   public final Object j(db.c_2 collector, Object value, Object continuation) {
      return collector.e(value, (la.e_2) continuation);
   }

   static {
      // Arity 3 counts the collector, the value and the continuation; the name and signature
      // identify the referenced emit method.
      emitReference = new EmitReference(3, db.c_2.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
   }
}
