/*
 * Holds a shared match-parent MarginLayoutParams with zero margins, and a recursive check for
 * whether any view in a tree is changing layout through a LayoutTransition.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutTransitions {

        public static final ViewGroup.MarginLayoutParams ZERO_MARGINS = new ViewGroup.MarginLayoutParams(-1, -1);

        /**
         * Depth-first: returns true at the first ViewGroup whose transition is changing layout; a
         * plain View yields false.
         */
        public static  boolean hasTransitioningChild(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)view;

                LayoutTransition transition =viewGroup.getLayoutTransition();
                if (transition != null && transition.isChangingLayout()) {
                    return true;
                }

                for(int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (hasTransitioningChild(viewGroup.getChildAt(i))) {
                        return true;
                    }
                }
            }

            return false;
        }

    static {
        // Margins are zeroed once, when the class is loaded.
        ZERO_MARGINS.setMargins(0, 0, 0, 0);
    }
}
