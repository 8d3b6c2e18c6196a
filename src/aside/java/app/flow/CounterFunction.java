/*
 * A two-argument function that ignores the element and returns the accumulator plus one, so
 * folding with it counts elements.
 */
package app.flow;

import ra.p_2;

public final class CounterFunction extends sa.i_2 implements p_2 {
   public static final CounterFunction INSTANCE = new CounterFunction(2);

   public CounterFunction(int arity) {
      super(arity);
   }

   @Override
   public final Object g(Object acc, Object element) {
      int count = ((Number) acc).intValue();
      return count + 1;
   }
}
