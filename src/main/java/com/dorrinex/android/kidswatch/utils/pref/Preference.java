package com.dorrinex.android.kidswatch.utils.pref;

/**
 * Intent 中传递的动作名称
 */
public class Preference {
    /** Intent extra：动作 */
    public static final String ACTION = "com.dorrinex.android.kidswatch.ACTION";
    /** 注册新账号 */
    public static final String ACTION_REGISTER = "com.dorrinex.android.kidswatch.ACTION_REGISTER";
    /** 找回密码 */
    public static final String ACTION_FIND_PWD = "com.dorrinex.android.kidswatch.ACTION_FIND_PWD";
    /** 作为启动页打开 */
    public static final String ACTION_START_APP = "com.dorrinex.android.kidswatch.ACTION_START_APP";
    /** 短信验证码登录 */
    public static final String ACTION_LOGIN_BY_SMSPWD = "com.dorrinex.android.kidswatch.ACTION_LOGIN_BY_SMSPWD";
    /** 关闭页面 */
    public static final String ACTION_FINISH = "com.dorrinex.android.kidswatch.ACTION_FINISH";
    /** Intent extra：验证后进入的主界面 */
    public static final String EXTRA_MAIN_UI = "com.dorrinex.android.kidswatch.EXTRA_MAIN_UI";
}
