package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

public abstract class JCGroup {
    static final String TAG = JCGroup.class.getSimpleName();

    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupType {
    }

    /**
     * 讨论组
     */
    public static final int GROUP_TYPE_DISCUSSION = 0;
    /**
     * 多人组
     */
    public static final int GROUP_TYPE_NORMAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberType {
    }

    /**
     * 拥有者
     */
    public static final int GROUP_MEMBER_TYPE_OWNER = 0x0101;

    /**
     * 管理员
     */
    public static final int GROUP_MEMBER_TYPE_MANAGER = 0x0102;

    /**
     * 普通成员
     */
    public static final int GROUP_MEMBER_TYPE_MEMBER = 0x0103;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChangeState {
    }

    /**
     * 变更状态-无
     */
    public static final int GROUP_CHANGE_STATE_NONE = 0;

    /**
     * 变更状态-新增
     */
    public static final int GROUP_CHANGE_STATE_ADD = 1;

    /**
     * 变更状态-更新
     */
    public static final int GROUP_CHANGE_STATE_UPDATE = 2;

    /**
     * 变更状态-删除
     */
    public static final int GROUP_CHANGE_STATE_REMOVE = 3;

    /**
     * 变更状态-属性变更
     */
    public static final int GROUP_CHANGE_STATE_PROPERTIES = 4;

    /**
     * 未知错误
     */
    public static final int REASON_NONE = 0;
    /**
     * 未登录
     */
    public static final int REASON_NOT_LOGIN = 1;
    /**
     * 调用接口失败
     */
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    /**
     * 超时
     */
    public static final int REASON_TIME_OUT = 3;
    /**
     * 网络接口错误
     */
    public static final int REASON_NETWORK = 4;
    /**
     * 参数非法
     */
    public static final int REASON_PARAM_INVALID = 5;
    /**
     * 获取媒体IP失败
     */
    public static final int REASON_GET_AGENT = 6;
    /**
     * 服务器错误
     */
    public static final int REASON_SERVER = 7;
    /**
     * 更新时间非法
     */
    public static final int REASON_UPDATE_TIME_INVALID = 8;

    /**
     * 权限不足
     */
    public static final int REASON_PERMISSION_DENIED = 9;

    /**
     * UID不存在
     */
    public static final int REASON_UID_NOT_FOUND = 10;

    /**
     * 变更的user或group不存在
     */
    public static final int REASON_CHANGE_NOT_EXISTS = 11;
    /**
     * 添加已存在的user或group
     */
    public static final int REASON_ADD_ALREADY_EXISTS = 12;
    /**
     * 添加group时存在自己成员
     */
    public static final int REASON_ADD_SELF = 13;

    /**
     * 关联类型错误
     */
    public static final int REASON_RELATION_TYPE_INVALID = 14;

    /**
     * 服务器端删除的元素不存在
     */
    public static final int REASON_SERVER_REMOVE_NOT_EXIST = 15;

    /**
     * 状态变化type错误
     */
    public static final int REASON_STATUS_TYPE_ERROR = 16;
    /**
     * 变更拥有者错误
     */
    public static final int REASON_WRITE_OWNER_ERROR = 17;
    /**
     * 设置写权限错误
     */
    public static final int REASON_SET_WRITE_PROPERTY = 18;
    /**
     * 不支持的申请类型
     */
    public static final int REASON_APPLY_TYPE_GRANTED = 19;
    /**
     * 缺少群名字
     */
    public static final int REASON_LACK_OF_GROUP_NAME = 20;
    /**
     * 未知的群类型
     */
    public static final int REASON_UNKOWN_GROUP_TYPE = 21;
    /**
     * 非群拥有者(无添加权限)
     */
    public static final int REASON_OWNER_NOT_INVOKER = 22;
    /**
     * 操作者不在群中(无添加权限)
     */
    public static final int REASON_NOT_IN_GROUP = 23;
    /**
     * 操作uid在黑名单中
     */
    public static final int REASON_BLACKLIST = 24;
    /**
     * 超过容量限制
     */
    public static final int REASON_CAPACITY_FULL = 25;
    /**
     * 非此组成员
     */
    public static final int REASON_NOT_BELONG_TO_GROUP = 26;
    /**
     * 写超出权限
     */
    public static final int REASON_WRITE_EXCEED_RIGHT = 27;
    /**
     * 查询UID错误
     */
    public static final int REASON_QUERY_UID = 28;
    /**
     * 其他
     */
    public static final int REASON_OTHER = 100;
    /**
     * 结果原因
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {
    }

    private static JCGroup sGroup;

    public static JCGroup create(JCClient client, JCGroupCallback listener) {
        if (sGroup != null) {
            return sGroup;
        } else {
            return sGroup = new JCGroupImpl(client, listener);
        }
    }

    public static void destroy() {
        if (sGroup != null) {
            sGroup.destroyObj();
            sGroup = null;
        }
    }

    protected abstract void destroyObj();

    /**
     * 增加监听者
     *
     * @param callback 监听者
     */
    abstract void addCallback(JCGroupCallback callback);

    /**
     * 删除监听者
     *
     * @param callback 监听者
     */
    abstract void removeCallback(JCGroupCallback callback);

    /**
     * 创建群组
     *
     * @param listMember       群成员
     * @param name             群名如"群聊天"
     * @param groupType        {@link GroupType}
     * @param customProperties 自定义属性, 可为{@link java.util.HashMap} {@link Map<String, Object>}
     * @return cookie
     */
    public abstract int createGroup(List<JCGroupMember> listMember,
                                    String name, @GroupType int groupType, Map<String, Object> customProperties);

    /**
     * 异步接口 {@link JCGroupCallback#onCreateGroup(int, boolean, int, JCGroupItem, long, long)}
     */

    /**
     * 修改群组信息（名称、像素或自定义属性，可以设置任意属性，若更新name，groupName 为“”）
     *
     * @param groupItem 群信息
     * @return cookie
     */
    public abstract int updateGroup(JCGroupItem groupItem);

    /**
     * 异步接口 {@link JCGroupCallback#onUpdateGroup(int, boolean, int, String)}
     */
    //------------------------------Basic Info End------------------------------------------------

    /**
     * 更新群自己的备注名和群备注
     *
     * @param groupId          群id
     * @param comment          个人备注昵称
     * @param customProperties 自定义属性
     * @return cookie
     */
    public abstract int updateGroupComment(String groupId, String comment, Map<String, Object> customProperties);

    /**
     * 异步接口 {@link JCGroupCallback#onUpdateGroupComment(int, boolean, int, String)}
     */
    //------------------------------Group Comment---------------------------------------------------

    /**
     * 处理群成员
     *
     * @param groupId 群id
     * @param members 群成员
     * @return cookie
     */
    public abstract int dealMembers(String groupId, List<JCGroupMember> members);

    /**
     * 异步接口 {@link JCGroupCallback#onDealMembers(int, boolean, int, String)}
     */
    //------------------------------Group Members---------------------------------------------------

    /**
     * 离开群组
     *
     * @param groupId 群id
     * @return cookie
     */
    public abstract int leave(String groupId);

    /**
     * 异步接口 {@link JCGroupCallback#onLeave(int, boolean, int, String, long, long)}
     */
    //------------------------------------Group-----------------------------------------------------

    /**
     * 解散群组
     *
     * @param groupId 群id
     * @return cookie
     */
    public abstract int dissolve(String groupId);

    /**
     * 异步接口 {@link JCGroupCallback#onDissolve(int, boolean, int, String)}
     */
    //------------------------------------Group-----------------------------------------------------

    /**
     * 获取群列表
     *
     * @param time 起始时间，0为获取全部群，否则为获取本地的群的最大时间之后的数据
     * @return cookie
     */
    public abstract int fetchGroups(long time);

    /**
     * 异步接口 {@link JCGroupCallback#onFetchGroups(int, boolean, int, List, long, long, boolean)}
     */
    //-----------------------------------Fetch Group manual---------------------------------------------------

    /**
     * 设置群免打扰
     *
     * @param groupId 群id
     * @param dnd     是否免打扰
     * @return cookie
     */
    public abstract int setDnd(String groupId, boolean dnd);
    //-----------------------------------Set Group dnd---------------------------------------------------

    /**
     * 获取群信息
     *
     * @param groupId 群ID
     * @param time    内部匹配时间
     * @return cookie
     */
    public abstract int fetchGroupInfo(String groupId, long time);

    /**
     * 异步接口 {@link JCGroupCallback#onFetchGroupInfo(int, boolean, int, JCGroupItem, List, long, long, boolean)}
     */
    //-----------------------------------Fetch Group Info manual---------------------------------------------------
}
