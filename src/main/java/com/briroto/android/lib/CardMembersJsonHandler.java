package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

public class CardMembersJsonHandler extends BaseJsonHandler
{
    /**
     * Collects card members from a paged JSON listing. Each depth-4 object becomes a
     * PlainEndpoint, with "type" stored as key, "member" as label and "invite" as value. The
     * depth-2 "next" value becomes nextCursor, and the end of the depth-2 object pops this handler
     * off the stack.
     */
    @Override public boolean endObject(int depth)
    {
        switch (depth) {
        case 4:
            // A member whose "type" is absent or empty is dropped, so members holds only entries
            // that have a key.
            if (!Helpers.isEmpty(this.currentMember.key)) {
                this.members.addElement(this.currentMember);
            }
            break;
        case 2:
            this.handlerStack.popHandler();
            break;
        }
        return true;
    }

    @Override public boolean primitive(int depth, GJsonPrimitive value)
    {
        switch (depth) {
        case 2:
            if (currentKey.equals("next")) {
                this.nextCursor = value.getLong();
            }
            break;
        case 4:
            if (this.currentKey.equals("type")) {
                this.currentMember.key = value.ownString(true);
            } else if (this.currentKey.equals("member")) {
                this.currentMember.label = value.ownString(true);
            } else if (this.currentKey.equals("invite")) {
                this.currentMember.value = value.ownString(true);
            }
            break;
        }
        return true;
    }

    @Override public boolean startObject(int depth)
    {
        if (depth == 4) {
            this.currentMember = new PlainEndpoint();
            // value starts empty so that a member without an "invite" key still has a value.
            this.currentMember.value = Helpers.emptyString();
        }
        return true;
    }

    /**
     * nextCursor stays 0 when the response carries no "next" value.
     */
    public long nextCursor = 0;
    public GVector<AbstractCommonRecord> members = new GVector<>();
    public AbstractCommonRecord currentMember;
}
