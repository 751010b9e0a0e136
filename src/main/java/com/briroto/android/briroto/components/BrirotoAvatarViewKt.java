package com.briroto.android.briroto.components;

import android.graphics.Bitmap;

import androidx.compose.runtime.d;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.R;
import com.briroto.android.ui.GDrawableExt;

import unnamed.DrawingExtensions;
import unnamed.Composer;
import unnamed.EffectDisposable;
import unnamed.c01;
import unnamed.PainterResources;
import unnamed.EmptySlot;
import unnamed.Alignments;
import unnamed.MutableBoolState;
import unnamed.RestartScope;
import unnamed.AvatarEffectLambda;
import unnamed.AvatarRestartLambda;
import unnamed.ShapeDefaults;
import unnamed.UnitValue;
import unnamed.AvatarImageListener;
import unnamed.ComposeRefresher;
import unnamed.ContentScaling;
import unnamed.ComposerBackend;
import unnamed.ComposeUtils;
import unnamed.EmptyModifier;
import unnamed.ImagePainter;
import unnamed.wn1;
import unnamed.BitmapImage;
import unnamed.SizeModifiers;
import unnamed.UiModifier;
import unnamed.ComposerConstants;
import unnamed.ImageElements;
import unnamed.BoxAlignment;

public final class BrirotoAvatarViewKt {
   /**
    * Shows the user's avatar clipped to a 48-unit circle, or a placeholder person icon while the
    * avatar has no drawable.
    */
   public static final void BrirotoAvatarView(GUser user, Composer composer, int changed) {
      user.getClass();
      ComposerBackend backend = (ComposerBackend)composer;
      backend.startRestartGroup(1173566340);
      int dirty = changed;
      // Bits 6 clear means the caller did not say whether user changed, so it is compared here: 4
      // marks it changed, 2 marks it the same.
      if ((changed & 6) == 0) {
         dirty |= (backend.changedInstance(user)) ? 4 : 2;
      }

      // Work is skipped only when bit 1 (forced recomposition) is clear and the user is known
      // unchanged, that is (dirty & 3) == 2.
      if (backend.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
         boolean userChanged = backend.changed(user);
         Object remembered = backend.rememberedValue();
         EmptySlot empty = ComposerConstants.EMPTY;
         // The state is recreated for a new user, so a previous user's drawable never carries
         // over.
         if (userChanged || remembered == empty) {
            remembered = d.h(user.getAvatar().getDrawable());
            backend.updateRememberedValue(remembered);
         }

         MutableBoolState drawableState = (MutableBoolState)remembered;
         boolean stateChanged = backend.changed(drawableState);
         boolean userInstanceChanged = backend.changedInstance(user);
         remembered = backend.rememberedValue();
         // The effect is rebuilt whenever the state or the user differs, so the listener it
         // attaches always writes to the current state.
         if (stateChanged || userInstanceChanged || remembered == empty) {
            remembered = new AvatarEffectLambda(user, drawableState, 0);
            backend.updateRememberedValue(remembered);
         }

         // Keeps the drawable state in sync with the avatar while this view is composed.
         ComposeRefresher.disposableEffect(user, (wn1)remembered, backend);
         GDrawable drawable = (GDrawable)drawableState.getValue();
         EmptyModifier modifier = EmptyModifier.INSTANCE;
         if (drawable != null) {
            // The two branches use distinct group keys, so switching between image and placeholder
            // replaces the content instead of reusing the other branch's slots.
            backend.startReplaceGroup(681613794);
            // Assumes every non-null avatar drawable is a GDrawableExt; any other type throws
            // ClassCastException.
            Bitmap bitmap = ((GDrawableExt)drawable).getImage().getBitmap();
            // Throws if the drawable has no bitmap.
            bitmap.getClass();
            BitmapImage image = new BitmapImage(bitmap);
            UiModifier avatarModifier = ComposeUtils.clip(SizeModifiers.size(modifier, 48.0F), ShapeDefaults.CIRCLE);
            BoxAlignment alignment = Alignments.CENTER;
            boolean imageChanged = backend.changed(image);
            remembered = backend.rememberedValue();
            // The painter is rebuilt only when the image compares changed, so an equal bitmap
            // reuses the remembered painter.
            if (imageChanged || remembered == empty) {
               remembered = DrawingExtensions.bitmapPainter(image, 1);
               backend.updateRememberedValue(remembered);
            }

            ImageElements.image((ImagePainter)remembered, "avatar", avatarModifier, alignment, ContentScaling.CROP, 1.0F, null, backend, 56, 0);
            backend.endGroup(false);
         } else {
            backend.startReplaceGroup(681900699);
            ImageElements.image(PainterResources.painterResource(backend, R.drawable.ic_person_white_on_grey), "avatar", ComposeUtils.clip(SizeModifiers.size(modifier, 48.0F), ShapeDefaults.CIRCLE), null, null, 0.0F, null, backend, 56, 120);
            backend.endGroup(false);
         }
      } else {
         backend.skipToGroupEnd();
      }

      // A null scope means nothing read here can trigger a restart. Otherwise the restart reruns
      // with the caller's original flags.
      RestartScope scope = backend.endRestartGroup();
      if (scope != null) {
         scope.restartBlock = new AvatarRestartLambda(user, changed, 0);
      }
   }

   /**
    * The listener is added before the drawable is read, so an update arriving between the two
    * steps is not lost. The returned disposable removes this same listener.
    */
   private static final EffectDisposable attachAvatarListener(GUser user, MutableBoolState drawableState, c01 effectScope) {
      effectScope.getClass();
      AvatarImageListener listener = new AvatarImageListener(drawableState, 0);
      user.getAvatar().addListener(listener);
      drawableState.setValue(user.getAvatar().getDrawable());
      return new AvatarListenerDisposable(user, listener);
   }

   /**
    * Only the image argument is used. A null image throws, and anything other than a GImage throws
    * ClassCastException.
    */
   private static final void onAvatarImageChanged(MutableBoolState drawableState, GBriroto briroto, int listenerType, int events, Object image) {
      image.getClass();
      drawableState.setValue(((GImage)image).getDrawable());
   }

   /**
    * Restart entry: it ORs in bit 1 so the rerun recomposes instead of skipping.
    */
   private static final UnitValue composeBrirotoAvatarView(GUser user, int changed, Composer composer, int force) {
      BrirotoAvatarView(user, composer, ComposeUtils.updateChangedFlags(changed | 1));
      return UnitValue.INSTANCE;
   }

   // Entry points used by the lambda classes.
   public static EffectDisposable invokeAttachAvatarListener(GUser user, MutableBoolState drawableState, c01 effectScope) {
      return attachAvatarListener(user, drawableState, effectScope);
   }

   public static void invokeOnAvatarImageChanged(MutableBoolState drawableState, GBriroto briroto, int listenerType, int events, Object image) {
      onAvatarImageChanged(drawableState, briroto, listenerType, events, image);
   }

   public static UnitValue invokeComposeBrirotoAvatarView(GUser user, int changed, Composer composer, int force) {
      return composeBrirotoAvatarView(user, changed, composer, force);
   }
}
