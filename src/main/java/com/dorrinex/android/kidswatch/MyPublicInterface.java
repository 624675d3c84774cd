package com.dorrinex.android.kidswatch;

/**
 * 应用对聊天模块(com.nim)公开的接口，由 WatchApplication 实现
 */
public interface MyPublicInterface {

    /**
     * 聊天模块把语音/文件消息的地址(json)交给应用，应用再发给手表
     */
    void toAppTest(String json);

    /**
     * 按账号(设备id)取名称
     */
    String getCurrNameFromApp(String id);

    /**
     * 按账号(设备id)取头像地址
     */
    String getCurrAvatarFromApp(String id);
}
