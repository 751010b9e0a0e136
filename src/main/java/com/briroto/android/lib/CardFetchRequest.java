/*
 * Describes a GET request for a single card, with three flags that choose whether members, invites
 * and objects are included in the reply.
 */
package com.briroto.android.lib;

/**
 *
 * <pre>
 *     cards/<card id>
 *
 * </pre>
 */
public class CardFetchRequest extends JsonCommand
{
	public CardFetchRequest(HandoffSink listener, String id, boolean bMembers, boolean bInvites, boolean bObjects)
	{
		this.listener = listener;
		m_cardId = id;
		m_includeMembers = bMembers;
		m_includeInvites = bInvites;
		m_includeObjects = bObjects;
	}

	@Override
	public int methodType()
	{
		return METHOD_GET;
	}

	@Override
	public boolean url(StringBuilder builder)
	{
		// For id abc with members and objects requested but not invites, the builder ends with
		// cards/abc?members=true&invites=false&objects=true. All three flags are always written.
		builder.append("cards/");
		builder.append(m_cardId);
		builder.append("?members=");
		builder.append(m_includeMembers ? "true" : "false");
		builder.append("&invites=");
		builder.append(m_includeInvites ? "true" : "false");
		builder.append("&objects=");
		builder.append(m_includeObjects ? "true" : "false");
		return true;
	}

	public String m_cardId;
	public boolean m_includeMembers;
	public boolean m_includeInvites;
	public boolean m_includeObjects;
}
