/*
 * Function that builds an mb9 over a new gc9, made from the stored owner and options, for each
 * input, and sets the tracker's b flag.
 */
package unnamed;

import java.util.function.Function;

public final class FlowMapper implements Function {
   public final v59 owner;
   public final kb9 options;
   public final ku5 tracker;

   public FlowMapper(v59 owner, kb9 options, ku5 tracker) {
      this.owner = owner;
      this.options = options;
      this.tracker = tracker;
   }

   @Override
   public final Object apply(Object input) {
      // Any input that is not a String throws ClassCastException here.
      String key = (String)input;
      gc9 inner = new gc9(this.owner, this.options);
      mb9 result = new mb9(inner);
      this.tracker.b = true;
      return result;
   }
}
