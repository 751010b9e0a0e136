/*
 * Wraps a CardObject and adds an invite code, passing every shared getter, setter and the start
 * and stop lifecycle straight to the wrapped object. The code-taking constructor marks the card as
 * an invite and writes both the type and the invite code into the card's data primitive, so the
 * data carries them along with the fields.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;

public class InviteCardObject implements GCardObjectInvitePrivate
{
	/**
	 * Leaves the type unset and _inviteCode null; callers set them through the setters.
	 */
	public InviteCardObject()
	{
		_cardObject = new CardObject();
	}

	public InviteCardObject(String inviteCode)
	{
		_cardObject = new CardObject();
		_cardObject.setType(BrirotoConstants.CARD_OBJECT_TYPE_INVITE());
		// The type is read back from the card after setting it, so the data entry matches getType.
		_cardObject.getData().put(CoreFactory.createString("type"), _cardObject.getType());

		_inviteCode = inviteCode;
		// Writes the code given to the constructor into the data primitive under "invite_code".
		_cardObject.getData().put(CoreFactory.createString("invite_code"), _inviteCode);
	}

	@Override
	public String getCardId(){ return _cardObject.getCardId(); }
	@Override
	public GPrimitive getData(){ return _cardObject.getData(); }

	@Override
	public GBriroto getBriroto(){ return _cardObject.getBriroto(); }

	@Override
	public String getId(){ return _cardObject.getId(); }

	@Override
	public String getInviteCode(){ return _inviteCode; }

	@Override
	public String getMemberId(){ return _cardObject.getMemberId(); }

	@Override
	public String getType(){ return _cardObject.getType(); }

	@Override
	public String getUserId(){ return _cardObject.getUserId(); }

	@Override
	public void setCardId(String cardId)
	{
		_cardObject.setCardId(cardId);
	}

	@Override
	public void setData(GPrimitive data)
	{
		// Replaces the whole data primitive, including the type and invite_code entries the
		// constructor wrote.
		_cardObject.setData(data);
	}

	@Override
	public void setId(String id)
	{
		_cardObject.setId(id);
	}

	@Override
	public void setInviteCode(String code)
	{ 
		// Changes only the field; the "invite_code" entry in the data primitive is not updated.
		_inviteCode = code;
	}

	@Override
	public void setMemberId(String memberId)
	{
		_cardObject.setMemberId(memberId);
	}

	@Override
	public void setType(String type)
	{
		_cardObject.setType(type);
	}

	@Override
	public void setUserId(String userId)
	{
		_cardObject.setUserId(userId);
	}

	@Override
	public void start(GBrirotoPrivate briroto, String memberId)
	{
		_cardObject.start(briroto, memberId);
	}

	@Override
	public void stop()
	{
		_cardObject.stop();
	}

	public String				_inviteCode;
	public GCardObjectPrivate	_cardObject;
}
