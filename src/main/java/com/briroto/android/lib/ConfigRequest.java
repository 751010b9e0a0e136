/*
 * Fetches the config endpoint and, when the parsed result is "ok", copies the server's values into
 * the shared config object and saves it. The parser made in the constructor, or the fresh one made
 * by cancel, is what process reads.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * API endpoint request for the config; applies the server's values on success.
 *
 */
public class ConfigRequest extends BaseApiRequest
{
    /**
     * Builds the request.
     */
    public ConfigRequest(GBrirotoPrivate briroto) {

        m_briroto = briroto;
        m_config = (GConfigPrivate)briroto.getConfig();
        // Both the inherited response field and m_response hold this one parser, so the values it
        // parses are the ones process later reads.
        response = m_response = new ConfigParser();
    }

    public void cancel() {
        // Swaps in an empty parser, reassigning both fields together so they still point at the
        // same object.
        response = m_response = new ConfigParser();
    }

    /**
     * @see com.briroto.android.lib.GApiEndpoint#process()
     */
    public boolean process()
    {
        // Nothing is written to the config unless the result is exactly "ok"; any other result
        // returns false with the config untouched.
        boolean result = m_response.result.equals("ok");

        if (result) {
            // A zero in any of these three numbers means no value was sent, so the current setting
            // is kept.
            if (0 != m_response.maxTicketDuration)
            {
                m_config.setMaximumTicketDuration(m_response.maxTicketDuration);
            }
            if (0 != m_response.postRatePeriod)
            {
                m_config.setPostRatePeriod((int)m_response.postRatePeriod);
            }
            if (0 != m_response.maxNameLength)
            {
                m_config.setMaximumNicknameLength((int)m_response.maxNameLength);
            }
            // The log URL changes only for a non-empty value that differs from the current one.
            if ((!Helpers.isEmpty(m_response.url)) && !Helpers.safeEquals(m_response.url, m_config.getLogUrl()))
            {
                m_config.setLogUrl(m_response.url);
            }
            m_config.setFileLevel(m_response.fileName);
            m_config.setDebugLevel(m_response.debugFlag);
            if (m_response.uploadFrequency != m_config.getLogUploadFrequency()) {
                m_config.setLogUploadFrequency(m_response.uploadFrequency);
            }

            // Runs after the file level, debug level and upload frequency are set, so the new
            // levels take effect.
            Debug.updateLevels(m_config);
            if (null != m_response.inviteUrlMap) {
                m_config.setSupportedServers(m_response.inviteUrlMap);
            }
            m_config.setPostRatePluggedHigh(m_response.postRatePluggedHigh);
            m_config.setAccuracyPluggedHigh(m_response.accuracyPluggedHigh);
            m_config.setPostRateStationaryLow(m_response.postRateStationaryLow);
            m_config.setAccuracyStationaryLow(m_response.accuracyStationaryLow);
            m_config.setInvitePollPushEnabled(m_response.invitePollPushEnabled);
            m_config.setEtaUpdateInterval(m_response.etaUpdateInterval);
            m_config.saveConfigVersionInfo();
            m_config.setConfigLabel(m_response.config);
            // Saved once, after every setter above has run.
            m_config.save();
        }

        return result;
    }

    /**
     * @see com.briroto.android.lib.GApiEndpoint#shouldAdd(com.briroto.android.lib.GApiEndpoint)
     */
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // Other config requests are treated differently from all other endpoints.
        if (!(endpoint instanceof ConfigRequest)) {
            return 0;
        }
        return 4;
    }

    /**
     * @see com.briroto.android.lib.GApiEndpoint#url(StringBuilder)
     */
    public boolean url(StringBuilder sb)
    {
        sb.append("config");
        return false;
    }

    public GBrirotoPrivate m_briroto;
    public GConfigPrivate m_config;
    public ConfigParser m_response;
}
