package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;

/**
 * Constants shared by both ends of the RPC link.
 */
public class RpcConstants
{
    //! Protocol version a consumer of this build announces in session_request.
    public static final double PROTOCOL_VERSION = 1.6;

    //! User id of the sender made up for a location request read from an SMS.
    public static String SMS_PARSER_USER_ID() { return Helpers.staticString("sms_parser_user"); }

    //! Ticket code of a location request read from an SMS.
    public static String SMS_PARSER_REQUEST_CODE() { return Helpers.staticString("sms_parser_request"); }
}
