/*
 * Animator listener for two kinds of fade, selected by caseId according to which constructor was
 * used. For a pair of views, it shows the fading view and hides the other at the start of a
 * fade-out, and swaps them back at the end of a fade-in. For a bh1 owner, start notifies owner.v,
 * sets r to 2 and stores the animator; end resets r to 0, drops the animator and runs the optional
 * callback's refresh.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FadeListener extends AnimatorListenerAdapter {
   public final int caseId;
   public final boolean isFadingOut;
   public final Object fadingView;
   public final Object hidingView;

   public FadeListener(bh1 owner, boolean isFadingOut, k87 callback) {
      // In the owner variant, hidingView holds the bh1 and fadingView holds the callback, so the
      // two Object fields are reused.
      this.caseId = 1;
      this.hidingView = owner;
      this.isFadingOut = isFadingOut;
      this.fadingView = callback;
   }

   public FadeListener(boolean isFadingOut, View fadingView, View hidingView) {
      this.caseId = 0;
      this.isFadingOut = isFadingOut;
      this.fadingView = fadingView;
      this.hidingView = hidingView;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      int caseId = this.caseId;
      Object fadingView = this.fadingView;
      Object hidingView = this.hidingView;
      if (caseId != 0) {
         bh1 owner = (bh1)hidingView;
         // Undoes what onAnimationStart set on the owner.
         owner.r = 0;
         owner.m = null;
         k87 callback = (k87)fadingView;
         if (callback != null) {
            ((ComposeRefresher)callback.b).z();
         }
      } else {
         if (!this.isFadingOut) {
            ((View)fadingView).setVisibility(4);
            View view = (View)hidingView;
            view.setAlpha(1.0F);
            view.setVisibility(0);
         }

      }
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      int caseId = this.caseId;
      if (caseId != 0) {
         bh1 owner = (bh1)this.hidingView;
         // owner.v is called with 0 and the fade direction before r and m change.
         owner.v.a(0, this.isFadingOut);
         owner.r = 2;
         owner.m = animator;
      } else {
         boolean isFadingOut = this.isFadingOut;
         View view = (View)this.hidingView;
         if (isFadingOut) {
            ((View)this.fadingView).setVisibility(0);
            // End only restores alpha for fade-ins, so after a fade-out hidingView keeps alpha 0.
            view.setAlpha(0.0F);
            view.setVisibility(4);
         }

      }
   }
}
