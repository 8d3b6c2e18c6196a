/*
 * Folds over the elements of an emitting context and counts those that match the same key in
 * owner.context. Any other mismatch drives the result to Integer.MIN_VALUE. Under key v_2.q, a
 * mismatch throws IllegalStateException instead.
 */
package app.flow;

import ab.e1_2;
import ab.v0_2;
import ab.v_2;

import fb.t_2;

import ra.p_2;

public final class ContextInvariantChecker extends sa.i_2 implements p_2 {
   public final FlowCollectorScope owner;

   public ContextInvariantChecker(FlowCollectorScope owner) {
      super(2);
      this.owner = owner;
   }

   @Override
   public final Object g(Object acc, Object elementValue) {
      int count = ((Number) acc).intValue();
      la.h_2 element = (la.h_2) elementValue;
      la.i_2 currentKey = element.getKey();
      la.h_2 originalElement = this.owner.context.h(currentKey);
      // For this key a difference is allowed if walking up the element's parents reaches the
      // stored element.
      if (currentKey == v_2.q) {
         v0_2 originalChild = (v0_2) originalElement;
         v0_2 actualParent = (v0_2) element;

         // walk up through scope coroutines until the collector's job is reached
         while (actualParent != null) {
            if (actualParent == originalChild || !(actualParent instanceof t_2)) {
               break;
            }
            // The parent handle is read through e1_2.q; without a handle the walk ends at null.
            ab.j_2 parentHandle = (ab.j_2) e1_2.q.get((e1_2) actualParent);
            if (parentHandle != null) {
               actualParent = parentHandle.getParent();
               continue;
            }
            actualParent = null;
         }

         if (actualParent != originalChild) {
            String message = "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + actualParent + ", expected child of " + originalChild + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'";
            throw new IllegalStateException(message);
         }

         // When no element is stored under this key, the walk has to end at null, and that key is
         // not counted.
         return originalChild != null ? count + 1 : count;
      }

      // One differing element yields Integer.MIN_VALUE and later matches add 1 to it, so the total
      // stays far below zero.
      return element != originalElement ? Integer.MIN_VALUE : count + 1;
   }
}
