/*
 * Holds the identity and payload of a card object in mutable public fields, with a setter and
 * getter for each. A briroto instance and card id are attached through start and detached through
 * stop; every other field stays as set.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;

public class CardObject implements GCardObjectPrivate
{
    public    GBrirotoPrivate   briroto;
    public    String            cardId;
    public    String            type;
    public    GPrimitive        data;
    public    String            id;
    public    String            userId;
    public    String            memberId;

    public CardObject() {
        // data starts as a fresh primitive so getData returns a value before setData is ever
        // called. setData may later replace it, including with null.
        data = CoreFactory.createPrimitive(2);
    }

    // GCardObject implementation
    @Override
    public GBriroto getBriroto() { return briroto; }
    @Override
    public String getType() { return type; }
    @Override
    public String getCardId() { return cardId; }
    @Override
    public String getUserId() { return userId; }
    @Override
    public String getMemberId() { return memberId; }
    @Override
    public String getId() { return id; }
    @Override
    public GPrimitive getData() { return data; }

    // GCardObjectPrivate implementation
    @Override
    public void setType(String type) {
        this.type = type;
    }
    @Override
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
    @Override
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    @Override
    public void setId(String id) {
        this.id = id;
    }
    @Override
    public void setData(GPrimitive data) {
        this.data = data;
    }
    /**
     * Binds this object to a briroto instance and a card id.
     */
    @Override
    public void start(GBrirotoPrivate briroto, String cardId) {
        this.briroto = briroto;
        this.cardId = cardId;
    }
    /**
     * Clears only the briroto reference. cardId, data and the other fields keep their values.
     */
    @Override
    public void stop() {
        briroto = null;
    }
}
