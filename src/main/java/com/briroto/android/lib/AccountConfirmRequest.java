/*
 * Sends an account confirmation as a POST. url() builds the path and query, post() turns the
 * payload into a JSON body, and process() reads the parsed response and reports one event to the
 * sink. A result of "ok" reports 20/1 with the payload and returns true. Any other result reports
 * 20/2 with a ServerError and returns false.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

public class AccountConfirmRequest extends BaseApiRequest
{
    public AccountConfirmRequest(GBrirotoPrivate briroto_, GEventSink eventSink_, String type, GPrimitive payload_)
    {
        m_briroto = briroto_;
        m_eventSink = eventSink_;
        m_apiKey = briroto_.getApiKey();
        m_type = type;
        m_payload = payload_;
        // Both the inherited response field and m_response point to one parser, so whatever is
        // parsed into response is what process() reads.
        response = m_response = new ResponseParser();
    }

    @Override
    public void cancel()
    {
        // Replaces the parser on both references, so any result parsed so far is dropped.
        response = m_response = new ResponseParser();
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        // If we cached the post already
        if (!Helpers.isEmpty(m_cachedPost))
        {
            return m_cachedPost;
        }

        // Cache the entire post body
        m_cachedPost = JsonSerializer.toString(m_payload);
        return m_cachedPost;
    }

    @Override
    public boolean process()
    {
        // If it was a success
        int detail;
        if (m_response.result.equals("ok"))
        {
            m_eventSink.eventsOccurred(m_briroto, 20, 1, m_payload);
        }
        else
        {
            // An error of "invalid_argument" gives detail 2 in the ServerError, and any other
            // error gives detail 1.
            if (m_response.error.equals("invalid_argument"))
            {
                detail = 2;
            }
            else
            {
                detail = 1;
            }

            // Otherwise we received a failure
            ServerError error = new ServerError(detail, m_response.error, m_response.errorDetail, m_payload);
            m_eventSink.eventsOccurred(m_briroto, 20, 2, error);
            return false;
        }

        return true;
    }

    @Override
    public boolean url(StringBuilder buffer)
    {
        // Each value is URL-encoded, and the locale and region are read from the platform each
        // time the URL is built.
        buffer.append("account/confirm?api_key=");
        buffer.append(Helpers.urlEncode(m_apiKey));
        buffer.append("&type=");
        buffer.append(Helpers.urlEncode(m_type));
        buffer.append("&locale=");
        buffer.append(Helpers.urlEncode(Platform.getLanguage()));
        buffer.append("&region=");
        buffer.append(Helpers.urlEncode(Platform.getRegion()));

        return true;
    }

    public GBrirotoPrivate m_briroto;
    public GEventSink m_eventSink;
    public String m_apiKey;
    public String m_type;
    public GPrimitive m_payload;
    public String m_cachedPost;
    public ResponseParser m_response;
}
