/*
 * Forces a relink of the "facebook" account when an event with bit 2 set reports an error of type
 * 6. Any other type, error or account type does nothing.
 */
package com.briroto.android.briroto.social;

import com.briroto.android.briroto.G;
import com.briroto.android.lib.GLinkedAccountPrivate;

public class LinkedAccountHelper {

    public static void processEvent(int type, GLinkedAccountPrivate linkedAccount) {
        if ((2 & type) != 0) {
            if (6 == linkedAccount.getError().getType()) {
                switch (linkedAccount.getType()) {
                    case "facebook":
                        G.get().getFacebookManager().forceLink();
                        break;
                }
            }
        }
    }
}
