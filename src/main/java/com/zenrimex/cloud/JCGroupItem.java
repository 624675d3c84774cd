/*
 * Holds one group's data in public mutable fields; the two constructors fill different subsets,
 * the first the user's own view (tag, dnd, changeState) and the second the group's type and custom
 * properties, leaving the other fields at null, false or 0.
 */
package com.zenrimex.cloud;

import java.util.Map;

/**
 * group 属性
 */
@SuppressWarnings("unused")
public class JCGroupItem {

    public String groupId;

    public String name;

    /**
     * 群组类型 {@link JCGroup#GROUP_TYPE_DISCUSSION} {@link JCGroup#GROUP_TYPE_NORMAL}
     */
    public int groupType;

    /**
     * 自定义属性
     */
    public Map<String, Object> customProperties;

    /**
     * 自己对群的备注
     */
    public String tag;

    /**
     * 免打扰
     */
    public boolean dnd;

    /**
     * 变更状态 {@link JCGroup#GROUP_CHANGE_STATE_ADD} ...
     */
    public int changeState;

    public JCGroupItem(String groupId, String name, String tag, boolean dnd, int changeState) {
        this.groupId = groupId;
        this.name = name;
        this.tag = tag;
        this.dnd = dnd;
        this.changeState = changeState;
    }

    public JCGroupItem(String groupId, String name, int groupType, Map<String, Object> customProperties) {
        this.groupId = groupId;
        this.name = name;
        this.groupType = groupType;
        // The map is stored by reference, so later changes made by the caller show through this
        // item.
        this.customProperties = customProperties;
    }
}
