/*
 * Reacts to result codes from the server; only the invalid-login code leads to any action.
 */
package com.dorrinex.android.kidswatch.utils.common;

import android.content.Context;

import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.utils.Utility;

/**
 * 服务器返回的错误码处理
 */
public class ErrorCode {
    /** 登录已失效（token过期或账号在其它手机登录） */
    public static final String TOKEN_INVALID = "1009";

    /** 处理通用错误码：登录失效时如 HomeActivity.doAppLogout 退出视频通话账号并回到登录页，其它错误由调用者提示 */
    public static void onHandlerErrorCode(Context context, String resultCode) {
        // Calling equals on the constant means a null resultCode is accepted; null and every other
        // code do nothing. The call client logs out before the login jump closes the pages.
        if (TOKEN_INVALID.equals(resultCode)) {
            JCManager.getInstance().client.logout();
            Utility.JumpToLogin(context);
        }
    }
}
