package com.briroto.android.lib;

import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/** API endpoint to get all card events. */
class GetCardEvent extends CardApiEndpoint
{
    /**
     * Constructs the endpoint.
     * @param briroto Main briroto instance.
     * @param cardActivity The activity containing the events.
     */
    public GetCardEvent(GBrirotoPrivate briroto, GCardActivity cardActivity, boolean older, int limit)
    {
        _cardManager = briroto.getCardManagerPrivate();
        _cardActivity = (GCardActivityPrivate)cardActivity;
        _older = older;
        _limit = limit;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/");
        // Only activities tied to one card insert its id, giving cards/<id>/activity; otherwise
        // the path is cards/activity.
        if(_cardActivity.targetSpecificCard())
        {
            sb.append(_cardActivity.getCardId()).append("/");
        }

        sb.append("activity?limit=");
        sb.append(_limit);

        // Events are kept oldest first, so index 0 is the oldest and the last index is the newest.
        // With events stamped 100, 200 and 300, paging older requests to_ts=100&sort=newest.
        // Paging newer requests from_ts=300&sort=oldest.
        int numPreviousEvents = _cardActivity.get().length();
        if(numPreviousEvents == 0)
        {
            // If we don't have any events yet, get the newest
            sb.append("&sort=newest");
        }
        else if(_older)
        {
            // If we have events, and we are going backwards, use the "to timestamp" option
            long oldestTimestamp = ((GCardEvent)(_cardActivity.get().at(0))).getCreated();
            sb.append("&to_ts=");
            sb.append(oldestTimestamp);
            sb.append("&sort=newest");
        }
        else
        {
            // If we have events, and we're going forwards, use the "from timestamp" option
            long newestTimestamp = ((GCardEvent)(_cardActivity.get().at(numPreviousEvents-1))).getCreated();
            sb.append("&from_ts=");
            sb.append(newestTimestamp);
            sb.append("&sort=oldest");
        }

        return true;
    }

    @Override
    public int methodType()
    {
        return 1;
    }

    @Override
    public boolean process()
    {
        return true;
    }

    public boolean process(GPrimitive result)
    {
        // The payload is handed on only when the status is 200.
        _success = (200 == result.getLong(Helpers.staticString("code")));
        if (!_success)
        {
            return true;
        }
        GPrimitive response = result.get(Helpers.staticString("body"));
        GPrimitive body = response.get(Helpers.staticString("body"));
        // The same direction flag that built the URL goes with the reply, so the page is merged at
        // the matching end.
        _cardActivity.updateFromServer(body, _older);
        return true;
    }

    @Override
    public void cancel()
    {
    }

    private GCardManagerPrivate _cardManager;
    private GCardActivityPrivate _cardActivity;
    private boolean _success;
    private boolean _older;
    private int _limit;
}
