/*
 * Protobuf-lite message with a name, a repeated items list and three millisecond delays that each
 * default to 1000. One default instance is built and registered with wu8 at class load, and v
 * answers the runtime's requests from that instance.
 */
package unnamed;

public final class DelayConfig extends wu8 {
   /**
    * Wire field numbers: name 1, items 2, min delay 3, max delay 4, default delay 5.
    */
   public static final int DEFAULT_DELAY_MS_FIELD_NUMBER = 5;
   private static final DelayConfig DEFAULT_INSTANCE;
   public static final int ITEMS_FIELD_NUMBER = 2;
   public static final int MAX_DELAY_MS_FIELD_NUMBER = 4;
   public static final int MIN_DELAY_MS_FIELD_NUMBER = 3;
   public static final int NAME_FIELD_NUMBER = 1;
   private static volatile aw8 PARSER;
   /**
    * Bit 1 marks that name was set explicitly.
    */
   private int bitField0_;
   private int defaultDelayMs_;
   private dv8 items_;
   private int maxDelayMs_;
   private int minDelayMs_;
   private String name_;

   static {
      DelayConfig instance = new DelayConfig();
      DEFAULT_INSTANCE = instance;
      wu8.t(DelayConfig.class, instance);
   }

   public DelayConfig() {
      this.name_ = "";
      this.items_ = dw8.e;
      this.minDelayMs_ = 1000;
      this.maxDelayMs_ = 1000;
      this.defaultDelayMs_ = 1000;
   }

   public static DelayConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public final void setName(String name) {
      // A null name throws NullPointerException here, before the presence bit or the field
      // changes.
      name.getClass();
      this.bitField0_ |= 1;
      this.name_ = name;
   }

   @Override
   public final Object v(int method, wu8 other) {
      // ql0.C maps the request code to a case index, and unmatched indexes fall to the default
      // branch.
      switch(ql0.C(method)) {
      case 0:
         return (byte)1;
      case 2:
         return new ew8(DEFAULT_INSTANCE, "", new Object[]{"", "", "", yb6.class, "", w26.x, "", w26.x, "", w26.x});
      case 3:
         return new DelayConfig();
      case 4:
         return new ac6(DEFAULT_INSTANCE);
      case 5:
         return DEFAULT_INSTANCE;
      case 6:
         aw8 parser = PARSER;
         if (parser == null) {
            // Lazily create the shared parser with double-checked locking.
            synchronized(DelayConfig.class) {
               // Reading PARSER again under the lock keeps two threads from each creating a
               // parser, and volatile makes the stored parser visible to other threads.
               parser = PARSER;
               if (parser == null) {
                  parser = new vu8(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }

            return parser;
         }

         return parser;
      default:
         throw null;
      }
   }
}
