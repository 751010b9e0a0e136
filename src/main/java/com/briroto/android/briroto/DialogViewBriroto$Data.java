/*
 * Empty argument object attached to each view-briroto dialog; it holds no state.
 */
package com.briroto.android.briroto;

public class DialogViewBriroto$Data
{
    public DialogViewBriroto$Data()
    {
    }
}
