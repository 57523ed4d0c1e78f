/*
 * Holds the status codes the server returns and maps each one to a localized string resource.
 * getErrorName falls back to the unknown-error text for any code not listed, so callers can pass
 * any status.
 */
package com.quaterel.cliniconcloud.base;

import android.content.Context;

import com.quaterel.cliniconcloud.R;

/**
 * The status codes of the server's {status, msg, data} envelope and their texts. The replacement
 * server (stubs/server) answers with these constants.
 */
public class ErrorCode
{
	/**
	 * OK has no case in getErrorName, so asking for its name gives the unknown-error text.
	 */
	public static final int OK = 200;
	public static final int BAD_PARAM = 400;
	public static final int NOT_LOGIN = 401;
	public static final int NOT_FOUND = 404;
	public static final int SERVER_ERROR = 500;
	public static final int USER_EXISTS = 1001;
	public static final int WRONG_PASSWORD = 1002;
	public static final int SMS_CODE_WRONG = 1003;
	public static final int USER_NOT_FOUND = 1005;
	public static final int INVITE_CODE_INVALID = 1006;
	public static final int COUPON_CODE_INVALID = 1007;
	public static final int SLOT_TAKEN = 1008;
	public static final int ORDER_STATE = 1009;
	public static final int NOT_COLLECTED = 1010;
	public static final int INTEGRAL_NOT_ENOUGH = 1011;
	public static final int CHECKED_IN = 1012;

	/**
	 * For example, 1008 gives the text of errcode_slot_taken, while 200 or 999 give
	 * errcode_unknown. The text is read from ctx, so it follows that context's locale.
	 */
	public static String getErrorName(int status, Context ctx)
	{
		int res;
		switch (status)
		{
			case BAD_PARAM: res = R.string.errcode_bad_param; break;
			case NOT_LOGIN: res = R.string.errcode_not_login; break;
			case NOT_FOUND: res = R.string.errcode_not_found; break;
			case SERVER_ERROR: res = R.string.errcode_server_error; break;
			case USER_EXISTS: res = R.string.errcode_user_exists; break;
			case WRONG_PASSWORD: res = R.string.errcode_wrong_password; break;
			case SMS_CODE_WRONG: res = R.string.errcode_sms_code_wrong; break;
			case USER_NOT_FOUND: res = R.string.errcode_user_not_found; break;
			case INVITE_CODE_INVALID: res = R.string.errcode_invite_code_invalid; break;
			case COUPON_CODE_INVALID: res = R.string.errcode_coupon_code_invalid; break;
			case SLOT_TAKEN: res = R.string.errcode_slot_taken; break;
			case ORDER_STATE: res = R.string.errcode_order_state; break;
			case NOT_COLLECTED: res = R.string.errcode_not_collected; break;
			case INTEGRAL_NOT_ENOUGH: res = R.string.errcode_integral_not_enough; break;
			case CHECKED_IN: res = R.string.errcode_checked_in; break;
			default: res = R.string.errcode_unknown; break;
		}
		return ctx.getString(res);
	}
}
