/*
 * Mutable holder of Android resource ids describing a banner: background and foreground colors, an
 * icon, title, subtitle and optional third line, plus the class to navigate to. PitchView reads
 * the colors and texts when rendering, and hands navTarget to its listener on tap. Every field can
 * be changed after construction.
 */
package com.briroto.android.briroto.components;

public final class PitchModel {
   private int backgroundColorRes;
   private int foregroundColorRes;
   private int iconDrawableRes;
   private int titleRes;
   private int subtitleRes;
   /**
    * Nullable, unlike the other resource ids; null means PitchView draws no third line of text.
    */
   private Integer tertiaryTitleRes;
   /**
    * Never null: both the constructor and setNavTarget reject null through getClass, which throws
    * NullPointerException.
    */
   private Class<?> navTarget;

   public PitchModel(int backgroundColorRes, int foregroundColorRes, int iconDrawableRes, int titleRes, int subtitleRes, Integer tertiaryTitleRes, Class<?> navTarget) {
      // The check runs before any field is assigned, so a null target leaves no partly built
      // object behind.
      navTarget.getClass();
      this.backgroundColorRes = backgroundColorRes;
      this.foregroundColorRes = foregroundColorRes;
      this.iconDrawableRes = iconDrawableRes;
      this.titleRes = titleRes;
      this.subtitleRes = subtitleRes;
      this.tertiaryTitleRes = tertiaryTitleRes;
      this.navTarget = navTarget;
   }

   public final int getBackgroundColorRes() {
      return this.backgroundColorRes;
   }

   public final void setBackgroundColorRes(int backgroundColorRes) {
      this.backgroundColorRes = backgroundColorRes;
   }

   public final int getForegroundColorRes() {
      return this.foregroundColorRes;
   }

   public final void setForegroundColorRes(int foregroundColorRes) {
      this.foregroundColorRes = foregroundColorRes;
   }

   public final int getIconDrawableRes() {
      return this.iconDrawableRes;
   }

   public final void setIconDrawableRes(int iconDrawableRes) {
      this.iconDrawableRes = iconDrawableRes;
   }

   public final int getTitleRes() {
      return this.titleRes;
   }

   public final void setTitleRes(int titleRes) {
      this.titleRes = titleRes;
   }

   public final int getSubtitleRes() {
      return this.subtitleRes;
   }

   public final void setSubtitleRes(int subtitleRes) {
      this.subtitleRes = subtitleRes;
   }

   public final Integer getTertiaryTitleRes() {
      return this.tertiaryTitleRes;
   }

   public final void setTertiaryTitleRes(Integer tertiaryTitleRes) {
      this.tertiaryTitleRes = tertiaryTitleRes;
   }

   public final Class<?> getNavTarget() {
      return this.navTarget;
   }

   public final void setNavTarget(Class<?> navTarget) {
      navTarget.getClass();
      this.navTarget = navTarget;
   }
}
