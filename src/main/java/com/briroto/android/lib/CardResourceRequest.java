/*
 * Builds the URL and HTTP method for one card sub-resource. resourceType selects the path segment:
 * 0 gives invites, 1 gives members and 2 gives objects, each fetched with GET. Any other type
 * builds an invite path from card and invite objects, adds "?activity=true" and uses DELETE.
 */
package com.briroto.android.lib;

public final class CardResourceRequest extends JsonCommand
{
    public CardResourceRequest(int resourceType)
    {
        this.resourceType = resourceType;
    }

    /**
     * Always sets up a member lookup (type 1). For example, cardId "c1" with resourceId "m2"
     * yields "cards/c1/members/m2".
     */
    public CardResourceRequest(ProcessCallbackListener listener, String cardId, String resourceId)
    {
        // Member resource.
        this.resourceType = 1;
        this.listener = listener;
        this.cardId = cardId;
        this.resourceId = resourceId;
    }

    @Override public final boolean url(StringBuilder urlBuilder)
    {
        // Returns false for types 0 to 2 and true only for the default branch, which is also the
        // only one that adds a query string.
        switch (resourceType) {
        case 0:
            urlBuilder.append("cards/");
            urlBuilder.append((String)cardId);
            urlBuilder.append("/invites/");
            urlBuilder.append((String)resourceId);
            return false;
        case 1:
            urlBuilder.append("cards/");
            urlBuilder.append((String)cardId);
            urlBuilder.append("/members/");
            urlBuilder.append((String)resourceId);
            return false;
        case 2:
            urlBuilder.append("cards/");
            urlBuilder.append((String)cardId);
            urlBuilder.append("/objects/");
            urlBuilder.append((String)resourceId);
            return false;
        // In this branch cardId and resourceId must hold a GCardPrivate and a GCardInvitePrivate,
        // because the casts would fail on the Strings used by the other types.
        default:
            // Card invite given as objects, with activity.
            urlBuilder.append("cards/");
            urlBuilder.append(((GCardPrivate)cardId).getId());
            urlBuilder.append("/invites/");
            urlBuilder.append(((GCardInvitePrivate)resourceId).getId());
            urlBuilder.append("?activity=true");
            return true;
        }
    }

    @Override public final int methodType()
    {
        switch (resourceType) {
        case 0:
            return METHOD_GET;
        case 1:
            return METHOD_GET;
        case 2:
            return METHOD_GET;
        default:
            return METHOD_DELETE;
        }
    }

    /**
     * These fields hold Strings for types 0 to 2 and objects for any other type, which is why they
     * are declared as Object.
     */
    public Object cardId;
    public Object resourceId;
    public final int resourceType;
}
