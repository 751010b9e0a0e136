/*
 * Works as a streaming JSON handler. It collects linked accounts from an items array at depth 3
 * into _items, and reads the result, time, error and error_detail fields at depths 1 and 2. Each
 * object at depth 4 inside that array becomes a new account, and a pushed LinkedAccountHandler
 * fills its fields. The parser pops itself from the handler stack when the depth 1 object closes.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

public final class ItemsParser extends BaseJsonHandler
{
    public ItemsParser() {
        // _items stays null until an items array is seen, so a response without one leaves it null
        // rather than empty.
        _items = null;
    }

    @Override
    public final boolean startArray(int level) {
        if (3 == level && this.currentKey.equals("items")) {
            _items = new GVector<GLinkedAccountPrivate>();
        }

        return true;
    }

    @Override
    public final boolean startObject(int level) {
        if (4 == level && null != _items) {
            GLinkedAccountPrivate account = new LinkedAccount(null);
            // The account is appended to _items right away. The pushed handler fills its fields as
            // parsing continues.
            account.setState(2);
            this.handlerStack.pushHandler(new LinkedAccountHandler(this.handlerStack, level, account));
            _items.addElement(account);
        }

        return true;
    }

    @Override
    public final boolean endArray(int level) {
        return true;
    }

    @Override
    public final boolean endObject(int level) {
        if (1 == level) {
            this.handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean primitive(int level, GJsonPrimitive primitive) {
        switch (level) {
        case 1:
            if (this.currentKey.equals("result")) {
                this.result = primitive.ownString(true);
            }
            break;
        case 2:
            if (this.currentKey.equals("time")) {
            	this.time = primitive.getLong();
            }
            else if (this.currentKey.equals("error")) {
                this.error = primitive.ownString(true);
            }
            else if (this.currentKey.equals("error_detail")) {
                this.errorDetail = primitive.ownString(true);
            }
            break;
        default:
            break;
        }

        return true;
    }

    public GVector<GLinkedAccountPrivate> _items;
}
