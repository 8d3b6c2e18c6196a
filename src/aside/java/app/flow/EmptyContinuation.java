/*
 * A continuation that ignores any result and reports la.k_2.p as its context; one shared instance
 * is kept.
 */
package app.flow;

public final class EmptyContinuation implements la.e_2 {

   @Override
   public final void f(Object result) {}

   @Override
   public final la.j_2 getContext() {
      return la.k_2.p;
   }

   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
}
