package com.briroto.android.lib;

/**
 * Request the activity records that belong to the specified card.
 */
public class CardActivityListRequest extends JsonCommand
{
    /**
     * The card whose activity records should be retrieved.
     */
    public GCardPrivate card;

    /**
     * The beginning of the desired time range (or -1 if not specified).
     */
    public long fromTs;

    /**
     * The end of the desired time range (or -1 if not specified).
     */
    public long toTs;

    /**
     * The record to start with (or <code>null</code> if not specified).
     */
    public String fromId;

    /**
     * The record to end with (or <code>null</code> if not specified).
     */
    public String toId;

    /**
     * The limit of results (or -1 if not specified).
     */
    public long limit;

    /**
     * The sort order (or <code>null</code> if not specified).
     */
    public String sort;


    /**
     * Constructs a request for retrieving activity records.
     */
    public CardActivityListRequest(HandoffSink parser, GCardPrivate card, long fromTs, long toTs, String fromId, String toId, long limit, String sort)
    {
        // Initialize the base class.
        listener = parser;

        // Save the card.
        this.card = card;

        // Copy over the parameters.
        this.fromTs = fromTs;
        // -1 is the only "not specified" marker for fromTs, toTs and limit. Any other value,
        // including 0, is sent as a query parameter.
        this.toTs = toTs;
        this.fromId = fromId;
        this.toId = toId;
        this.limit = limit;
        this.sort = sort;
    }


    /**
     * Returns the HTTP method type for this request.
     */
    public int methodType()
    {
        // Return the method type.
        return METHOD_GET;
    }


    /**
     * Prepares the URL for this request.
     */
    public boolean url(StringBuilder url)
    {
        // Start to construct the URL.
        url.append("cards/");
        // The card must be non-null when the URL is built. Its id is read here, not in the
        // constructor.
        url.append(card.getId());
        url.append("/");
        url.append("activity");
        boolean hasQueryParam = false;

        // Append the 'from_ts' query parameter, if applicable.
        if (-1 != fromTs)
        {
            // The first parameter that is present opens the query with '?', and each later one
            // uses '&'. For example, fromTs 5 and limit 20 with the rest unset gives
            // "cards/<id>/activity?from_ts=5&limit=20".
            url.append('?');
            url.append("from_ts=");
            url.append(fromTs);
            hasQueryParam = true;
        }

        // Append the 'to_ts' query parameter, if applicable.
        if (-1 != toTs)
        {
            // Uses '?' when from_ts was skipped, so the separators stay valid whatever subset is
            // set.
            url.append(hasQueryParam ? '&' : '?');
            url.append("to_ts=");
            url.append(toTs);
            hasQueryParam = true;
        }

        // Append the 'from_id' query parameter, if applicable.
        if (null != fromId)
        {
            url.append(hasQueryParam ? '&' : '?');
            url.append("from_id=");
            // Only null omits the string parameters. An empty fromId, toId or sort still produces
            // "from_id=" and the like.
            url.append(fromId);
            hasQueryParam = true;
        }

        // Append the 'to_id' query parameter, if applicable.
        if (null != toId)
        {
            url.append(hasQueryParam ? '&' : '?');
            url.append("to_id=");
            url.append(toId);
            hasQueryParam = true;
        }

        // Append the 'limit' query parameter, if applicable.
        if (-1 != limit)
        {
            url.append(hasQueryParam ? '&' : '?');
            url.append("limit=");
            url.append(limit);
            hasQueryParam = true;
        }

        // Append the 'sort' query parameter, if applicable.
        if (null != sort)
        {
            url.append(hasQueryParam ? '&' : '?');
            url.append("sort=");
            url.append(sort);
            hasQueryParam = true;
        }

        // Report whether any query parameters were appended.
        return hasQueryParam;
    }
}
