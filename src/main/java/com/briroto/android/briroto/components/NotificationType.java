/*
 * Names the four notification kinds. Each kind carries a fixed string id and maps, through
 * switches, to its own title and info string resources.
 */
package com.briroto.android.briroto.components;

import com.briroto.android.briroto.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import unnamed.Assert;

public enum NotificationType {
   OFF_ROUTE("off_route"),
   IDLE("idle"),
   ARRIVAL_SOON("arrival_soon"),
   ARRIVAL("arrival");

   /**
    * Built once from values(); getEntries hands out this same list on each call.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String id;

   private NotificationType(String id) {
      this.id = id;
   }

   /**
    * The id is the snake-case text given at declaration, for example ARRIVAL_SOON gives
    * arrival_soon.
    */
   public final String getId() {
      return this.id;
   }

   /**
    * Every constant has its own case, so the default branch is reached by no current constant; a
    * new constant without a case would fall into it and get 0.
    */
   public final int getLocalizedTitleRes() {
      switch (this) {
         case OFF_ROUTE:
            return R.string.off_route_title;
         case IDLE:
            return R.string.idle_title;
         case ARRIVAL_SOON:
            return R.string.arrival_soon_title;
         case ARRIVAL:
            return R.string.arrival_title;
         default:
            Assert.unreachable();
            return 0;
      }
   }

   /**
    * Mirrors getLocalizedTitleRes case for case, returning the info string in place of the title.
    */
   public final int getLocalizedInfoRes() {
      switch (this) {
         case OFF_ROUTE:
            return R.string.off_route_info;
         case IDLE:
            return R.string.idle_info;
         case ARRIVAL_SOON:
            return R.string.arrival_soon_info;
         case ARRIVAL:
            return R.string.arrival_info;
         default:
            Assert.unreachable();
            return 0;
      }
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
