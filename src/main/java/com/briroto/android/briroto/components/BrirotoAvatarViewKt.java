/*
 * Renders a user's avatar as a 48 dp circular image in Compose, or a placeholder person icon while
 * the avatar has no drawable. The current drawable is kept in remembered snapshot state. A
 * DisposableEffect keyed on the user subscribes a listener that copies each new avatar drawable
 * into that state, and removes the listener on disposal. Each state write causes recomposition,
 * which swaps between the bitmap branch and the placeholder branch. The static invoke methods let
 * the separate lambda classes reach the private effect, listener and restart bodies.
 */
package com.briroto.android.briroto.components;

import android.graphics.Bitmap;


import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.R;
import com.briroto.android.ui.GDrawableExt;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.res.PainterResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.DrawingExtensions;
import unnamed.AvatarEffectLambda;
import unnamed.AvatarRestartLambda;
import unnamed.AvatarImageListener;
import unnamed.SizeModifiers;

public final class BrirotoAvatarViewKt {
   /**
    * The getClass call rejects a null user with NullPointerException before any composer group is
    * opened.
    */
   public static final void BrirotoAvatarView(GUser user, Composer composer, int changed) {
      user.getClass();
      composer.startRestartGroup(1173566340);
      int dirty = changed;
      // When the caller left the parameter's change bits unset, they are computed here: 4 if the
      // user instance differs from the one last composed, 2 if it is the same.
      if ((changed & 6) == 0) {
         dirty |= (composer.changedInstance(user)) ? 4 : 2;
      }

      // The body is skipped only when the flags report the user unchanged and no forced run is
      // requested; skipping keeps the previously emitted UI.
      if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
         boolean userChanged = composer.changed(user);
         Object remembered = composer.rememberedValue();
         Object empty = Composer.Companion.getEmpty();
         // The state is recreated for a new user and seeded with that user's current drawable, so
         // a stale avatar from the previous user never shows.
         if (userChanged || remembered == empty) {
            remembered = SnapshotStateKt.mutableStateOf(user.getAvatar().getDrawable(), SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(remembered);
         }

         MutableState drawableState = (MutableState)remembered;
         boolean stateChanged = composer.changed(drawableState);
         boolean userInstanceChanged = composer.changedInstance(user);
         remembered = composer.rememberedValue();
         // The effect lambda is rebuilt whenever the state or user instance changes, so it always
         // captures the pair currently in use.
         if (stateChanged || userInstanceChanged || remembered == empty) {
            remembered = new AvatarEffectLambda(user, drawableState, 0);
            composer.updateRememberedValue(remembered);
         }

         // Keeps the drawable state in sync with the avatar while this view is composed.
         EffectsKt.DisposableEffect(user, (Function1)remembered, composer, 0);
         GDrawable drawable = (GDrawable)drawableState.getValue();
         Modifier modifier = Modifier.Companion;
         // A null drawable means the avatar has no image yet, which selects the placeholder; the
         // two branches use different replace-group keys so Compose swaps their content cleanly.
         if (drawable != null) {
            composer.startReplaceGroup(681613794);
            // The cast requires the drawable to be a GDrawableExt; getClass then rejects a null
            // bitmap.
            Bitmap bitmap = ((GDrawableExt)drawable).getImage().getBitmap();
            bitmap.getClass();
            ImageBitmap image = AndroidImageBitmap_androidKt.asImageBitmap(bitmap);
            Modifier avatarModifier = ClipKt.clip(SizeModifiers.size(modifier, 48.0F), RoundedCornerShapeKt.getCircleShape());
            Alignment alignment = Alignment.Companion.getCenter();
            boolean imageChanged = composer.changed(image);
            remembered = composer.rememberedValue();
            // The painter is remembered per ImageBitmap, so a new bitmap gets a new painter, while
            // recompositions with the same bitmap reuse it.
            if (imageChanged || remembered == empty) {
               remembered = DrawingExtensions.bitmapPainter(image, 1);
               composer.updateRememberedValue(remembered);
            }

            // Crop scaling with center alignment fills the whole 48 dp circle, trimming the longer
            // side of a non-square bitmap.
            ImageKt.Image((Painter)remembered, "avatar", avatarModifier, alignment, ContentScale.Companion.getCrop(), 1.0F, null, composer, 56, 0);
            composer.endReplaceGroup();
         } else {
            composer.startReplaceGroup(681900699);
            // The placeholder uses the same size and circular clip as the bitmap branch, so the
            // layout does not shift when the real image arrives.
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.ic_person_white_on_grey, composer, 0), "avatar", ClipKt.clip(SizeModifiers.size(modifier, 48.0F), RoundedCornerShapeKt.getCircleShape()), null, null, 0.0F, null, composer, 56, 120);
            composer.endReplaceGroup();
         }
      } else {
         composer.skipToGroupEnd();
      }

      // When Compose can restart this group by itself, it is given a lambda that calls the view
      // again with the same user and flags.
      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new AvatarRestartLambda(user, changed, 0));
      }
   }

   /**
    * Subscribes first and then writes the current drawable, so an avatar change between
    * remembering the state and subscribing is not lost. The returned result removes exactly this
    * listener instance.
    */
   private static final DisposableEffectResult attachAvatarListener(GUser user, MutableState drawableState, DisposableEffectScope effectScope) {
      effectScope.getClass();
      AvatarImageListener listener = new AvatarImageListener(drawableState, 0);
      user.getAvatar().addListener(listener);
      drawableState.setValue(user.getAvatar().getDrawable());
      return new AvatarListenerDisposable(user, listener);
   }

   /**
    * The listener callback only reads its last argument, which must be a GImage; a null argument
    * throws before the state is touched.
    */
   private static final void onAvatarImageChanged(MutableState drawableState, GBriroto briroto, int listenerType, int events, Object image) {
      image.getClass();
      drawableState.setValue(((GImage)image).getDrawable());
   }

   /**
    * ORing in bit 0 forces the body to run on restart, even if the user is unchanged.
    */
   private static final Unit composeBrirotoAvatarView(GUser user, int changed, Composer composer, int force) {
      BrirotoAvatarView(user, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
      return Unit.INSTANCE;
   }

   // Entry points used by the lambda classes.
   public static DisposableEffectResult invokeAttachAvatarListener(GUser user, MutableState drawableState, DisposableEffectScope effectScope) {
      return attachAvatarListener(user, drawableState, effectScope);
   }

   public static void invokeOnAvatarImageChanged(MutableState drawableState, GBriroto briroto, int listenerType, int events, Object image) {
      onAvatarImageChanged(drawableState, briroto, listenerType, events, image);
   }

   public static Unit invokeComposeBrirotoAvatarView(GUser user, int changed, Composer composer, int force) {
      return composeBrirotoAvatarView(user, changed, composer, force);
   }
}
