/*
 * Stores one event attached to a card: identifiers, creation and modification times, kind, type
 * and a GPrimitive payload, each with a plain getter and setter. The only derived state is the
 * native flag. setKind recomputes that flag from the kind string, so the flag matches the kind
 * only when the kind is written through setKind.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardEvent implements GCardEventPrivate
{
	@Override
	public String getId()
	{
		return m_id;
	}

	@Override
	public String getCardId()
	{
		return m_cardId;
	}

	@Override
	public long getLastModifiedTime()
	{
		return m_lastModifiedTime;
	}

	@Override
	public long getCreatedTime()
	{
		return m_createdTime;
	}

	@Override
	public String getUserId()
	{
		return m_userId;
	}

	@Override
	public String getCardMemberId()
	{
		return m_cardMemberId;
	}

	@Override
	public String getKind()
	{
		return m_kind;
	}

	@Override
	public String getType()
	{
		return m_type;
	}

	@Override
	public GPrimitive getData() {
		return m_data;
	}

	@Override
	public boolean isNativeKind() {
		return m_nativeKind;
	}

	@Override
	public void setId(String id)
	{
		m_id = id;
	}

	@Override
	public void setCardId(String id)
	{
		m_cardId = id;
	}

	@Override
	public void setLastModifiedTime(long lastModifiedTime)
	{
		m_lastModifiedTime = lastModifiedTime;
	}

	@Override
	public void setCreatedTime(long createdTime)
	{
		m_createdTime = createdTime;
	}

	@Override
	public void setUserId(String userId)
	{
		m_userId = userId;
	}

	@Override
	public void setCardMemberId(String cardMemberId)
	{
		m_cardMemberId = cardMemberId;
	}

	@Override
	public void setKind(String kind)
	{
		m_kind = kind;
		// Recomputed on every call: setKind("native") makes isNativeKind return true, and
		// setKind("custom") makes it false. Writing m_kind directly leaves this flag unchanged.
		m_nativeKind = Helpers.safeEquals(Helpers.staticString("native"), kind);
	}

	@Override
	public void setType(String type)
	{
		m_type = type;
	}

	@Override
	public void setData(GPrimitive data)
	{
		m_data = data;
	}

	// public data objects
	public String m_id;
	public String m_cardId;
	/**
	 * Both times stay 0 until their setters run.
	 */
	public long m_lastModifiedTime = 0;
	public long m_createdTime = 0;
	public String m_userId;
	public String m_cardMemberId;
	public String m_kind;
	public String m_type;
	public GPrimitive m_data;

	// meta data
	public boolean m_nativeKind = true;

}
