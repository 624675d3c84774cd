package com.zenrimex.cloud;

import java.util.List;

public interface JCGroupCallback {

    /**
     * 创建群组回调
     *
     * @param cookie     cookie
     * @param result     创建群是否成功
     * @param reason     {@link JCGroup.Reason}
     * @param item       群组item
     * @param deletedVer 删除版本号
     * @param version    版本号
     */
    void onCreateGroup(int cookie, boolean result, @JCGroup.Reason int reason
            , JCGroupItem item, long deletedVer, long version);


    /**
     * 更新群信息结果回调
     *
     * @param cookie  cookie
     * @param result  群信息更新是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群id
     */
    void onUpdateGroup(int cookie, boolean result, @JCGroup.Reason int reason
            , String groupId);


    /**
     * 更新群自己的备注信息回调
     *
     * @param cookie  cookie
     * @param result  群更新是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群id
     */
    void onUpdateGroupComment(int cookie, boolean result, @JCGroup.Reason int reason
            , String groupId);

    /**
     * 处理群成员回调 {@link JCGroup#dealMembers}
     *
     * @param cookie  cookie
     * @param result  处理群成员是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群id
     */
    void onDealMembers(int cookie, boolean result, @JCGroup.Reason int reason
            , String groupId);

    /**
     * 离开群组回调
     *
     * @param cookie  cookie
     * @param result  离开是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群Id
     * @param del     删除版本号
     * @param version 服务器版本号
     */
    void onLeave(int cookie, boolean result, int reason
            , String groupId, long del, long version);

    /**
     * 解散群组回调
     *
     * @param cookie  cookie
     * @param result  解散是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群Id
     */
    void onDissolve(int cookie, boolean result, @JCGroup.Reason int reason
            , String groupId);

    /**
     * 获取群列表回调{@link JCGroup#fetchGroups}
     *
     * @param cookie     cookie
     * @param result     获取群列表是否成功
     * @param reason     {@link JCGroup.Reason}
     * @param list       群列表
     * @param deletedVer 删除群时的版本号
     * @param version    最大版本号
     * @param more       是否还有更多要拉取
     */
    void onFetchGroups(int cookie, boolean result, @JCGroup.Reason int reason
            , List<JCGroupItem> list, long deletedVer, long version, boolean more);


    /**
     * 设置群免打扰回调
     *
     * @param cookie  cookie
     * @param result  设置是否成功
     * @param reason  {@link JCGroup.Reason}
     * @param groupId 群id
     */
    void onSetGroupDnd(int cookie, boolean result, int reason
            , String groupId);

    /**
     * 获取群信息
     *
     * @param cookie        cookie
     * @param result        获取群信息是否成功
     * @param reason        {@link JCGroup.Reason}
     * @param groupItem     群信息
     * @param addMembers    群成员信息
     * @param changeState   整个群状态修改
     * @param version       最大版本号
     * @param deltailMember 是否需要拉取成员详情
     */
    void onFetchGroupInfo(int cookie, boolean result, @JCGroup.Reason int reason
            , JCGroupItem groupItem, List<JCGroupMember> addMembers, long changeState, long version, boolean deltailMember);

    /**
     * 群组列表改变
     *
     * @param groupList 群
     * @param del       删除版本号
     * @param version   最大版本号
     */
    void onGroupListChange(List<JCGroupItem> groupList, long del, long version);

    /**
     * 成员改变
     *
     * @param groupId        群id
     * @param groupMemberSet 群成员
     * @param del            删除版本号
     * @param version        最大版本号
     */
    void onGroupInfoChange(String groupId, List<JCGroupMember> groupMemberSet, long del, long version);
}
