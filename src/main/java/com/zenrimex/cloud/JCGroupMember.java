package com.zenrimex.cloud;

/**
 * group member 属性
 */
@SuppressWarnings("unused")
public class JCGroupMember {

    /**
     * 群ID
     */
    public String groupId;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 用户唯一id
     */
    public String uid;

    /**
     * 显示名称
     */
    public String displayName;

    /**
     * 成员类型{@link JCGroup#GROUP_MEMBER_TYPE_OWNER} {@link JCGroup#GROUP_MEMBER_TYPE_MANAGER}
     * {@link JCGroup#GROUP_MEMBER_TYPE_MEMBER}
     */
    public int memberType;

    /**
     * 变更状态 add or update or remove{@link JCGroup#GROUP_CHANGE_STATE_ADD}
     * {@link JCGroup#GROUP_CHANGE_STATE_UPDATE} {@link JCGroup#GROUP_CHANGE_STATE_REMOVE}
     */
    public int changeState;

    public JCGroupMember(String groupId, String userId, String uid, String displayName, int memberType
            , int changeState) {
        this.groupId = groupId;
        this.userId = userId;
        this.uid = uid;
        this.displayName = displayName;
        this.memberType = memberType;
        this.changeState = changeState;
    }

}
