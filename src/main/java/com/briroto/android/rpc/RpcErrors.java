package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;

/**
 * Error codes sent back in error_response.
 */
public class RpcErrors
{
    public static String INVALID_BODY() { return Helpers.staticString("invalid_body"); }
    public static String INVALID_ACTION() { return Helpers.staticString("invalid_action"); }
    public static String INVITE_CODE_NOT_FOUND() { return Helpers.staticString("invite_code_not_found"); }
    public static String USER_ID_NOT_FOUND() { return Helpers.staticString("user_id_not_found"); }
    public static String CODE_OR_ID_REQUIRED() { return Helpers.staticString("code_or_id_required"); }
}
