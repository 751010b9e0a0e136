/*
 * Callback that receives a toggle's new checked state.
 */
package com.briroto.android.briroto.components;

public interface OnToggleChangeListener {
   void onToggleChanged(boolean checked);
}
