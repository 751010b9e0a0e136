package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;

/**
 * Card object of type "poi": wraps a CardObject like InviteCardObject does and holds the poi,
 * whose id is copied into the card data under "poi_id".
 */
public class PoiCardObject implements GCardObjectPoi, GCardObjectPrivate
{
	public PoiCardObject(GPoi poi)
	{
		_cardObject = new CardObject();
		_cardObject.setType("poi");
		_cardObject.getData().put(CoreFactory.createString("type"), _cardObject.getType());
		updatePoi(poi);
	}

	@Override
	public GPoi getPoi(){ return _poi; }

	@Override
	public void updatePoi(GPoi poi)
	{
		_poi = poi;
		if (null != poi)
		{
			_cardObject.getData().put(CoreFactory.createString("poi_id"), poi.getId());
		}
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
	public String getMemberId(){ return _cardObject.getMemberId(); }
	@Override
	public String getType(){ return _cardObject.getType(); }
	@Override
	public String getUserId(){ return _cardObject.getUserId(); }
	@Override
	public void setCardId(String cardId){ _cardObject.setCardId(cardId); }
	@Override
	public void setData(GPrimitive data){ _cardObject.setData(data); }
	@Override
	public void setId(String id){ _cardObject.setId(id); }
	@Override
	public void setMemberId(String memberId){ _cardObject.setMemberId(memberId); }
	@Override
	public void setType(String type){ _cardObject.setType(type); }
	@Override
	public void setUserId(String userId){ _cardObject.setUserId(userId); }
	@Override
	public void start(GBrirotoPrivate briroto, String cardId){ _cardObject.start(briroto, cardId); }
	@Override
	public void stop(){ _cardObject.stop(); }

	public GPoi					_poi;
	public GCardObjectPrivate	_cardObject;
}
