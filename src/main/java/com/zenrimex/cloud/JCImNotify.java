/*
 * Turns engine notifications, each an action name plus a JSON body string, into typed event
 * objects for groups, instant messages and file transfer. A caller first picks the family with
 * canDealGroup, canDealIm or canDealStorage, which test only the action's prefix, and then builds
 * the matching inner object: Group, Message or Storage. These are non-static inner classes, so
 * they are created through an enclosing JCImNotify instance. Each constructor parses the body
 * once, sets an int type from one of the constant sets below and fills only the payload object for
 * that type, leaving the other payloads null. Missing JSON keys fall back to org.json defaults of
 * 0, false or an empty string.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcFs2Constants;
import com.justalk.cloud.lemon.MtcFsConstants;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcImConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JCImNotify {

    /**
     * Prefix that canDealGroup matches; every action name the Group constructor recognises begins
     * with it.
     */
    private static final String TAG_GROUP = "MtcGroup";

    /**
     * Prefix that canDealIm matches; every action name the Message constructor recognises begins
     * with it.
     */
    private static final String TAG_IM = "MtcIm";

    /**
     * Prefix that canDealStorage matches; it covers both the upload and the download action names
     * handled by Storage.
     */
    private static final String TAG_FS2 = "MtcFs2";

    /**
     * Source-only marker placed on Group.type to show that it holds one of the GROUP_TYPE_ values.
     * The compiler discards it, so nothing limits the field's range at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface GroupType {
    }

    /**
     * Stays in place when the body is null or not a JSON object, when the action is unrecognised,
     * or when a remove notification has a RidType other than 0.
     */
    static final int GROUP_TYPE_NONE = 0;
    /**
     * From here on the codes come in OK/FAIL pairs. Code that switches on type cannot rely on a
     * payload being present: INVITE_OK, INVITE_FAIL, COMMENT_OK and SET_DND_OK set only the type
     * and leave every payload field null.
     */
    static final int GROUP_TYPE_CREATE_OK = 1;
    static final int GROUP_TYPE_CREATE_FAIL = 2;
    static final int GROUP_TYPE_FETCH_GROUP_OK = 3;
    static final int GROUP_TYPE_FETCH_GROUP_FAIL = 4;
    /**
     * Chosen for MtcGroupChangedNotification when RidType is not 0, meaning the change concerns
     * the user's list of groups rather than one group's members.
     */
    static final int GROUP_TYPE_GROUP_LIST_CHANGE = 5;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_OK = 6;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_FAIL = 7;
    /**
     * Chosen for MtcGroupChangedNotification when RidType is 0; the payload is a member delta for
     * one group.
     */
    static final int GROUP_TYPE_GROUP_INFO_CHANGE = 8;
    static final int GROUP_TYPE_LEAVE_OK = 9;
    static final int GROUP_TYPE_LEAVE_FAIL = 10;
    static final int GROUP_TYPE_DISSOLVE_OK = 11;
    static final int GROUP_TYPE_DISSOLVE_FAIL = 12;
    static final int GROUP_TYPE_DEAL_MEMBERS_OK = 13;
    static final int GROUP_TYPE_DEAL_MEMBERS_FAIL = 14;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_OK = 15;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_FAIL = 16;
    static final int GROUP_TYPE_INVITE_OK = 17;
    static final int GROUP_TYPE_INVITE_FAIL = 18;
    /**
     * Set by MtcGroupApplyReceivedNotification, whose fields land in groupRecvApply.
     */
    static final int GROUP_TYPE_RECV_APPLY = 19;
    static final int GROUP_TYPE_REFUSE_OK = 20;
    static final int GROUP_TYPE_REFUSE_FAIL = 21;
    static final int GROUP_TYPE_COMMENT_OK = 22;
    static final int GROUP_TYPE_COMMENT_FAIL = 23;
    static final int GROUP_TYPE_SET_DND_OK= 24;
    static final int GROUP_TYPE_SET_DND_FAIL = 25;

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupChangeType {
    }

    /**
     * Tags each NotifyMember or NotifyItem. ADD and UPDATE entries carry full details, while
     * REMOVE entries carry only the id because the removed lists hold bare strings.
     */
    static final int GROUP_CHANGE_TYPE_ADD = 0;
    static final int GROUP_CHANGE_TYPE_REMOVE = 1;
    static final int GROUP_CHANGE_TYPE_UPDATE = 2;

    /**
     * Source-only marker for Message.type, with the same limits as GroupType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MessageType {
    }

    /**
     * The stored numbers matter, not the declaration order. Codes 6 to 15 are declared out of
     * sequence below, and each value from 0 to 18 is used exactly once.
     */
    public static final int MESSAGE_NONE = 0;
    public static final int MESSAGE_SEND_OK = 1;
    public static final int MESSAGE_SEND_FAIL = 2;
    public static final int MESSAGE_RECV_MESSAGE = 3;
    public static final int MESSAGE_REFRESH_OK = 4;
    public static final int MESSAGE_REFRESH_FAIL = 5;
    /**
     * Fills recvMessageList. recvMessage stays null for this type.
     */
    public static final int MESSAGE_RECV_MESSAGE_LIST = 15;
    /**
     * Reuses the Recv class, but only messageId and uid are filled; every other Recv field keeps
     * its Java default.
     */
    public static final int MESSAGE_RECV_SYSTEM_MESSAGE = 14;
    /**
     * The peer has read a message; the label and id go into imReadByPeer.
     */
    public static final int MESSAGE_RECEIVE_MARK_READ = 13;
    /**
     * The peer has received a message; the label and id go into imRecvByPeer.
     */
    public static final int MESSAGE_RECEIVE_MARK_RECV = 12;
    public static final int MESSAGE_MARK_RECV_OK = 10;
    public static final int MESSAGE_MARK_RECV_FAIL = 11;
    public static final int MESSAGE_MARK_READ_OK = 8;
    public static final int MESSAGE_MARK_READ_FAIL = 9;
    public static final int MESSAGE_FETCH_OK = 6;
    public static final int MESSAGE_FETCH_FAIL = 7;
    public static final int MESSAGE_DRAW_BACK_OK = 16;
    public static final int MESSAGE_DRAW_BACK_FAIL = 17;
    public static final int MESSAGE_RECV_DRAW_BACK_MESSAGE = 18;

    /**
     * Source-only marker for Storage.type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StorageType {
    }

    /**
     * Stays set when the action is none of the six upload or download names, or when the body
     * fails to parse.
     */
    static final int STORAGE_NONE = 0;
    /**
     * Shared by upload and download progress, so the event itself does not tell which direction is
     * moving.
     */
    public static final int STORAGE_PROGRESS = 1;
    public static final int STORAGE_SEND_OK = 2;
    public static final int STORAGE_SEND_FAIL = 3;
    public static final int STORAGE_RECV_OK = 4;
    public static final int STORAGE_RECV_FAIL = 5;

    /**
     * Decoded form of one group notification. Per instance, at most one payload field, the one
     * matching type, is non-null.
     */
    class Group implements MtcGroupConstants {

        @GroupType
        int type = GROUP_TYPE_NONE;

        /**
         * One payload slot per outcome. The constructor assigns at most one of them, and each
         * payload type is only meaningful alongside its type code.
         */
        CreateOk createOk;
        CreateFail createFail;
        FetchGroupOk fetchGroupOk;
        FetchGroupFail fetchGroupFail;
        FetchGroupInfoOk fetchGroupInfoOk;
        FetchGroupInfoFail fetchGroupInfoFail;
        DissolveOk dissolveOk;
        DissolveFail dissolveFail;
        LeaveOk leaveOk;
        LeaveFail leaveFail;
        GroupInfoChange groupInfoChange;
        GroupListChange groupListChange;
        DealMembersOk dealMembersOk;
        DealMembersFail dealMembersFail;
        ChangeGroupPropOk changeGroupPropOk;
        ChangeGroupPropFail changeGroupPropFail;
        GroupRecvApply groupRecvApply;
        GroupRefuseFail groupRefuseFail;
        GroupCommentFail groupCommentFail;
        GroupSetDndFail groupSetDndFail;

        /**
         * Parses body first and then dispatches on the exact action string. A null body, or one
         * that is not a JSON object, returns before any branch, so type stays GROUP_TYPE_NONE; the
         * parse error is only printed, never thrown.
         */
        Group(String action, String body) {
            JSONObject jbody = null;
            try {
                if (body != null) {
                    jbody = new JSONObject(body);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jbody == null) {
                return;
            }

            // The group name comes from the nested Properties object, while the id and timestamps
            // come from the top level.
            if (TextUtils.equals("MtcGroupCreateOkNotification", action)) {
                type = GROUP_TYPE_CREATE_OK;
                createOk = new CreateOk();
                createOk.updateTime = jbody.optLong("UpdateTime");
                createOk.baseTime = jbody.optLong("BaseTime");
                createOk.groupId = jbody.optString("Rid");
                JSONObject jProperties = jbody.optJSONObject("Properties");
                if (jProperties != null) {
                    createOk.name = jProperties.optString("Name");
                }
            } else if (TextUtils.equals("MtcGroupCreateDidFailNotification", action)) {
                type = GROUP_TYPE_CREATE_FAIL;
                createFail = new CreateFail();
                createFail.reason = jbody.optInt("ReasonCode");
                createFail.detail = jbody.optString("ReasonDetail");
            } else if (TextUtils.equals("MtcGroupRefreshOkNotification", action)) {
                // RidType 0 means a single group's info (properties and members); any other value
                // means the user's group list. A missing RidType reads as 0 and so takes the
                // group-info path.
                int ridType = jbody.optInt("RidType");
                if (ridType == 0) {
                    type = GROUP_TYPE_FETCH_GROUP_INFO_OK;
                    fetchGroupInfoOk = new FetchGroupInfoOk();
                    fetchGroupInfoOk.groupId = jbody.optString("Rid");
                    fetchGroupInfoOk.updateTime = jbody.optLong("UpdateTime");
                    fetchGroupInfoOk.baseTime = jbody.optLong("BaseTime");
                    // IsPartialUpdate defaults to false when absent, so a body without it counts
                    // as a full update; for example, IsPartialUpdate true gives fullUpdate false.
                    fetchGroupInfoOk.fullUpdate = !jbody.optBoolean("IsPartialUpdate");

                    // Each of the five fixed keys is read and then removed, so the key loop
                    // further down sees only the remaining entries.
                    JSONObject groupProperties = jbody.optJSONObject("Properties");
                    if (groupProperties == null) {
                        groupProperties = new JSONObject();
                    }
                    fetchGroupInfoOk.name = groupProperties.optString("Name");
                    groupProperties.remove("Name");
                    fetchGroupInfoOk.groupType = groupProperties.optInt("Type");
                    groupProperties.remove("Type");
                    fetchGroupInfoOk.updateMethod = groupProperties.optInt("UpdateMethod");
                    groupProperties.remove("UpdateMethod");
                    fetchGroupInfoOk.permission = groupProperties.optInt("Permission");
                    groupProperties.remove("Permission");
                    fetchGroupInfoOk.propertyControl = groupProperties.optInt("PropertyControl");
                    groupProperties.remove("PropertyControl");

                    // whatever remains after removing the known keys is treated as custom properties
                    groupProperties.remove("Group.Org.Sync");
                    // By this point Name, Type, UpdateMethod, Permission, PropertyControl and
                    // Group.Org.Sync are gone. For example, {Name:"a", Type:1, Color:"red"} yields
                    // name "a", groupType 1 and customProperties {Color=red}. Values are kept as
                    // org.json holds them, so nested objects stay JSONObject or JSONArray.
                    Map<String, Object> map = new HashMap<>();
                    Iterator it = groupProperties.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        Object v = groupProperties.opt(key);
                        map.put(key, v);
                    }
                    fetchGroupInfoOk.customProperties = map;
                    // NotifyMember does not override equals or hashCode, so the set keeps entries
                    // by identity: duplicate uids stay as separate entries, and iteration order
                    // need not follow the JSON arrays.
                    fetchGroupInfoOk.members = new HashSet<>();
                    // A full update reads only RelationList and tags every entry ADD; the Added,
                    // Updated and Removed lists are not consulted in this branch.
                    if (fetchGroupInfoOk.fullUpdate) {
                        JSONArray addRelations = jbody.optJSONArray("RelationList");
                        if (addRelations != null && addRelations.length() > 0) {
                            for (int i = 0; i < addRelations.length(); i++) {
                                JSONObject member = addRelations.optJSONObject(i);
                                NotifyMember notifyMember = new NotifyMember();
                                notifyMember.memberType = member.optInt("RelationType");
                                notifyMember.uid = member.optString("Rid");
                                notifyMember.displayName = member.optString("DisplayName");
                                notifyMember.changeType = GROUP_CHANGE_TYPE_ADD;
                                notifyMember.tag = member.optString("Tag");
                                fetchGroupInfoOk.members.add(notifyMember);
                            }
                        }
                    } else {
                        // A partial update merges three arrays into the one members set, telling
                        // them apart only by changeType: ADD, then UPDATE, then REMOVE.
                        JSONArray addRelations = jbody.optJSONArray("AddedRelationList");
                        if (addRelations != null && addRelations.length() > 0) {
                            for (int i = 0; i < addRelations.length(); i++) {
                                JSONObject member = addRelations.optJSONObject(i);
                                NotifyMember notifyMember = new NotifyMember();
                                notifyMember.memberType = member.optInt("RelationType");
                                notifyMember.uid = member.optString("Rid");
                                notifyMember.displayName = member.optString("DisplayName");
                                notifyMember.changeType = GROUP_CHANGE_TYPE_ADD;
                                notifyMember.tag = member.optString("Tag");
                                fetchGroupInfoOk.members.add(notifyMember);
                            }
                        }

                        JSONArray updateRelations = jbody.optJSONArray("UpdatedRelationList");
                        if (updateRelations != null && updateRelations.length() > 0) {
                            for (int i = 0; i < updateRelations.length(); i++) {
                                JSONObject member = updateRelations.optJSONObject(i);
                                NotifyMember notifyMember = new NotifyMember();
                                notifyMember.memberType = member.optInt("RelationType");
                                notifyMember.uid = member.optString("Rid");
                                notifyMember.displayName = member.optString("DisplayName");
                                notifyMember.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                notifyMember.tag = member.optString("Tag");
                                fetchGroupInfoOk.members.add(notifyMember);
                            }
                        }

                        // RemovedRelationList holds plain uid strings, not objects. A removed
                        // entry therefore has only uid and changeType, with memberType 0 and
                        // displayName and tag null.
                        JSONArray removeRelation = jbody.optJSONArray("RemovedRelationList");
                        if (removeRelation != null && removeRelation.length() > 0) {
                            for (int i = 0; i < removeRelation.length(); i++) {
                                NotifyMember notifyMember = new NotifyMember();
                                notifyMember.uid = removeRelation.optString(i);
                                notifyMember.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupInfoOk.members.add(notifyMember);
                            }
                        }
                    }
                } else {
                    // RidType other than 0: the notification describes the user's group list, with
                    // each entry a NotifyItem keyed by group id.
                    type = GROUP_TYPE_FETCH_GROUP_OK;
                    fetchGroupOk = new FetchGroupOk();
                    fetchGroupOk.updateTime = jbody.optLong("UpdateTime");
                    fetchGroupOk.baseTime = jbody.optLong("BaseTime");
                    // Same rule as for group info: IsPartialUpdate absent or false means full
                    // update.
                    fetchGroupOk.fullUpdate = !jbody.optBoolean("IsPartialUpdate");
                    // Identity-based HashSet as well; order is not kept.
                    fetchGroupOk.groupItems = new HashSet<>();
                    if (fetchGroupOk.fullUpdate) {
                        JSONArray relations = jbody.optJSONArray("RelationList");
                        if (relations != null && relations.length() > 0) {
                            for (int i = 0; i < relations.length(); i++) {
                                JSONObject relation = relations.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = relation.optString("Rid");
                                item.nickName = relation.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_ADD;
                                item.tag = relation.optString("Tag");
                                // ImPush defaults to "T" when absent. "T" gives dnd false, and any
                                // other value, for example "F", gives dnd true.
                                item.dnd = !TextUtils.equals(relation.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                    } else {
                        // Partial list update: added, updated and removed groups all go into the
                        // same groupItems set, distinguished by changeType.
                        JSONArray addRelations = jbody.optJSONArray("AddedRelationList");
                        if (addRelations != null && addRelations.length() > 0) {
                            for (int i = 0; i < addRelations.length(); i++) {
                                JSONObject item = addRelations.optJSONObject(i);
                                NotifyItem notifyItem = new NotifyItem();
                                notifyItem.groupId = item.optString("Rid");
                                notifyItem.nickName = item.optString("DisplayName");
                                notifyItem.changeType = GROUP_CHANGE_TYPE_ADD;
                                notifyItem.tag = item.optString("Tag");
                                notifyItem.dnd = !TextUtils.equals(item.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(notifyItem);
                            }
                        }

                        JSONArray updateRelations = jbody.optJSONArray("UpdatedRelationList");
                        if (updateRelations != null && updateRelations.length() > 0) {
                            for (int i = 0; i < updateRelations.length(); i++) {
                                JSONObject item = updateRelations.optJSONObject(i);
                                NotifyItem notifyItem = new NotifyItem();
                                notifyItem.groupId = item.optString("Rid");
                                notifyItem.nickName = item.optString("DisplayName");
                                notifyItem.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                notifyItem.tag = item.optString("Tag");
                                notifyItem.dnd = !TextUtils.equals(item.optString("ImPush", "T"), "T");
                                fetchGroupOk.groupItems.add(notifyItem);
                            }
                        }

                        // Removed groups arrive as bare id strings, so nickName and tag stay null
                        // and dnd stays false.
                        JSONArray removeRelation = jbody.optJSONArray("RemovedRelationList");
                        if (removeRelation != null && removeRelation.length() > 0) {
                            for (int i = 0; i < removeRelation.length(); i++) {
                                NotifyItem notifyItem = new NotifyItem();
                                notifyItem.groupId = removeRelation.optString(i);
                                notifyItem.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupOk.groupItems.add(notifyItem);
                            }
                        }
                    }

                }
            } else if (TextUtils.equals("MtcGroupRefreshDidFailNotification", action)) {
                // The fail path splits on RidType the same way as the success path. Both fail
                // payloads read Rid, ReasonCode and ReasonDetail.
                int ridType = jbody.optInt("RidType");
                if (ridType == 0) {
                    type = GROUP_TYPE_FETCH_GROUP_INFO_FAIL;
                    fetchGroupInfoFail = new FetchGroupInfoFail();
                    fetchGroupInfoFail.groupId = jbody.optString("Rid");
                    fetchGroupInfoFail.reason = jbody.optInt("ReasonCode");
                    fetchGroupInfoFail.details = jbody.optString("ReasonDetail");
                } else {
                    type = GROUP_TYPE_FETCH_GROUP_FAIL;
                    fetchGroupFail = new FetchGroupFail();
                    fetchGroupFail.groupId = jbody.optString("Rid");
                    fetchGroupFail.reason = jbody.optInt("ReasonCode");
                    fetchGroupFail.details = jbody.optString("ReasonDetail");
                }
            } else if (TextUtils.equals("MtcGroupRemoveOkNotification", action)) {
                // Only RidType 0 becomes a dissolve. For any other RidType the action is matched,
                // but type stays GROUP_TYPE_NONE with no payload.
                int ridType = jbody.optInt("RidType");
                if (ridType == 0) {
                    type = GROUP_TYPE_DISSOLVE_OK;
                    dissolveOk = new DissolveOk();
                    dissolveOk.groupId = jbody.optString("Rid");
                }
            } else if (TextUtils.equals("MtcGroupRemoveDidFailNotification", action)) {
                // Same RidType 0 rule as the success branch; other values leave type at
                // GROUP_TYPE_NONE.
                int ridType = jbody.optInt("RidType");
                if (ridType == 0) {
                    type = GROUP_TYPE_DISSOLVE_FAIL;
                    dissolveFail = new DissolveFail();
                    dissolveFail.groupId = jbody.optString("Rid");
                    dissolveFail.reason = jbody.optInt("ReasonCode");
                    dissolveFail.details = jbody.optString("ReasonDetail");
                }
            } else if (TextUtils.equals("MtcGroupRemoveRelationOkNotification", action)) {
                // No RidType check here, and no group id is read; LeaveOk carries only the two
                // timestamps.
                type = GROUP_TYPE_LEAVE_OK;
                leaveOk = new LeaveOk();
                leaveOk.updateTime = jbody.optLong("UpdateTime");
                leaveOk.baseTime = jbody.optLong("BaseTime");
            } else if (TextUtils.equals("MtcGroupRemoveRelationDidFailNotification", action)) {
                // Unlike LeaveOk, the failure does carry the Rid it concerns.
                type = GROUP_TYPE_LEAVE_FAIL;
                leaveFail = new LeaveFail();
                leaveFail.groupId = jbody.optString("Rid");
                leaveFail.reason = jbody.optInt("ReasonCode");
                leaveFail.details = jbody.optString("ReasonDetail");
            } else if (TextUtils.equals("MtcGroupChangedNotification", action)) {
                // The same RidType split as refresh, but the deltas go into ArrayLists. Order is
                // therefore kept: all added entries first, then updated, then removed. Each array
                // is read without a length check, so an empty array simply adds nothing.
                int ridType = jbody.optInt("RidType");
                if (ridType == 0) {
                    type = GROUP_TYPE_GROUP_INFO_CHANGE;
                    groupInfoChange = new GroupInfoChange();
                    groupInfoChange.updateTime = jbody.optLong("UpdateTime");
                    groupInfoChange.baseTime = jbody.optLong("BaseTime");
                    groupInfoChange.groupId = jbody.optString("Rid");
                    groupInfoChange.members = new ArrayList<>();
                    JSONArray addRelations = jbody.optJSONArray("AddedRelationList");
                    if (addRelations != null) {
                        for (int i = 0; i < addRelations.length(); i++) {
                            NotifyMember notifyMember = new NotifyMember();
                            JSONObject addRelation = addRelations.optJSONObject(i);
                            notifyMember.memberType = addRelation.optInt("RelationType");
                            notifyMember.uid = addRelation.optString("Rid");
                            notifyMember.displayName = addRelation.optString("DisplayName");
                            notifyMember.changeType = GROUP_CHANGE_TYPE_ADD;
                            notifyMember.tag = addRelation.optString("Tag");
                            groupInfoChange.members.add(notifyMember);
                        }
                    }
                    JSONArray updateRelations = jbody.optJSONArray("UpdatedRelationList");
                    if (updateRelations != null) {
                        for (int i = 0; i < updateRelations.length(); i++) {
                            NotifyMember notifyMember = new NotifyMember();
                            JSONObject addRelation = updateRelations.optJSONObject(i);
                            notifyMember.memberType = addRelation.optInt("RelationType");
                            notifyMember.uid = addRelation.optString("Rid");
                            notifyMember.displayName = addRelation.optString("DisplayName");
                            notifyMember.changeType = GROUP_CHANGE_TYPE_UPDATE;
                            notifyMember.tag = addRelation.optString("Tag");
                            groupInfoChange.members.add(notifyMember);
                        }
                    }
                    // Removed members arrive as bare uid strings, giving entries with only uid and
                    // changeType REMOVE.
                    JSONArray deleteRelations = jbody.optJSONArray("RemovedRelationList");
                    if (deleteRelations != null) {
                        for (int i = 0; i < deleteRelations.length(); i++) {
                            NotifyMember notifyMember = new NotifyMember();
                            notifyMember.uid = deleteRelations.optString(i);
                            notifyMember.changeType = GROUP_CHANGE_TYPE_REMOVE;
                            groupInfoChange.members.add(notifyMember);
                        }
                    }
                } else {
                    // List-level change: each entry describes one group the user belongs to, with
                    // the same ImPush rule for dnd.
                    type = GROUP_TYPE_GROUP_LIST_CHANGE;
                    groupListChange = new GroupListChange();
                    groupListChange.updateTime = jbody.optLong("UpdateTime");
                    groupListChange.baseTime = jbody.optLong("BaseTime");
                    groupListChange.groupItems = new ArrayList<>();
                    JSONArray addRelations = jbody.optJSONArray("AddedRelationList");
                    if (addRelations != null) {
                        for (int i = 0; i < addRelations.length(); i++) {
                            NotifyItem notifyItem = new NotifyItem();
                            JSONObject addRelation = addRelations.optJSONObject(i);
                            notifyItem.groupId = addRelation.optString("Rid");
                            notifyItem.nickName = addRelation.optString("DisplayName");
                            notifyItem.changeType = GROUP_CHANGE_TYPE_ADD;
                            notifyItem.tag = addRelation.optString("Tag");
                            // An absent ImPush reads as "T", so dnd is false; only an explicit
                            // non-"T" value sets it.
                            notifyItem.dnd = !TextUtils.equals(addRelation.optString("ImPush", "T"), "T");
                            groupListChange.groupItems.add(notifyItem);
                        }
                    }
                    JSONArray updateRelations = jbody.optJSONArray("UpdatedRelationList");
                    if (updateRelations != null) {
                        for (int i = 0; i < updateRelations.length(); i++) {
                            NotifyItem notifyItem = new NotifyItem();
                            JSONObject updateRelation = updateRelations.optJSONObject(i);
                            notifyItem.groupId = updateRelation.optString("Rid");
                            notifyItem.nickName = updateRelation.optString("DisplayName");
                            notifyItem.changeType = GROUP_CHANGE_TYPE_UPDATE;
                            notifyItem.tag = updateRelation.optString("Tag");
                            notifyItem.dnd = !TextUtils.equals(updateRelation.optString("ImPush", "T"), "T");
                            groupListChange.groupItems.add(notifyItem);
                        }
                    }
                    // Removed groups are bare id strings; the resulting items carry groupId and
                    // REMOVE only.
                    JSONArray deleteRelations = jbody.optJSONArray("RemovedRelationList");
                    if (deleteRelations != null) {
                        for (int i = 0; i < deleteRelations.length(); i++) {
                            NotifyItem notifyItem = new NotifyItem();
                            notifyItem.groupId = deleteRelations.optString(i);
                            notifyItem.changeType = GROUP_CHANGE_TYPE_REMOVE;
                            groupListChange.groupItems.add(notifyItem);
                        }
                    }
                }
            } else if (TextUtils.equals("MtcGroupSetRelationsOkNotification", action)) {
                // The payload object is created even though it has no fields, so dealMembersOk is
                // non-null for this type.
                type = GROUP_TYPE_DEAL_MEMBERS_OK;
                dealMembersOk = new DealMembersOk();
            } else if (TextUtils.equals("MtcGroupSetRelationsDidFailNotification", action)) {
                type = GROUP_TYPE_DEAL_MEMBERS_FAIL;
                dealMembersFail = new DealMembersFail();
                dealMembersFail.reason = jbody.optInt("ReasonCode");
                dealMembersFail.details = jbody.optString("ReasonDetail");
            } else if (TextUtils.equals("MtcGroupSetPropertiesOkNotification", action)) {
                type = GROUP_TYPE_CHANGE_GROUP_PROP_OK;
                changeGroupPropOk = new ChangeGroupPropOk();
                changeGroupPropOk.groupId = jbody.optString("Rid");
            } else if (TextUtils.equals("MtcGroupSetPropertiesDidFailNotification", action)) {
                type = GROUP_TYPE_CHANGE_GROUP_PROP_FAIL;
                changeGroupPropFail = new ChangeGroupPropFail();
                changeGroupPropFail.groupId = jbody.optString("Rid");
                changeGroupPropFail.reason = jbody.optInt("ReasonCode");
                changeGroupPropFail.details = jbody.optString("ReasonDetail");
            } else if (TextUtils.equals("MtcGroupInviteRelationOkNotification", action)) {
                // Only the type is set; neither reason code nor detail is read for invitations.
                type = GROUP_TYPE_INVITE_OK;
            } else if (TextUtils.equals("MtcGroupInviteRelationDidFailNotification", action)) {
                type = GROUP_TYPE_INVITE_FAIL;
            } else if (TextUtils.equals("MtcGroupApplyReceivedNotification", action)) {
                // Key mapping: the int ApplyId, the group id from Rid, the group name from
                // DisplayName, the sender from InviterId and InviterName, and the free text from
                // Description.
                type = GROUP_TYPE_RECV_APPLY;
                groupRecvApply = new GroupRecvApply();
                groupRecvApply.applyId = jbody.optInt("ApplyId");
                groupRecvApply.groupId = jbody.optString("Rid");
                groupRecvApply.receiverUid = jbody.optString("UserUid");
                groupRecvApply.memberType = jbody.optInt("RelationType");
                groupRecvApply.groupName = jbody.optString("DisplayName");
                groupRecvApply.senderUid = jbody.optString("InviterId");
                groupRecvApply.senderName = jbody.optString("InviterName");
                groupRecvApply.info = jbody.optString("Description");
            } else if (TextUtils.equals("MtcGroupUpdateIndividualRelationOkNotification", action)) {
                // Success carries no payload; only the failure below reads a reason.
                type = GROUP_TYPE_COMMENT_OK;
            } else if (TextUtils.equals("MtcGroupUpdateIndividualRelationDidFailNotification", action)) {
                type = GROUP_TYPE_COMMENT_FAIL;
                groupCommentFail = new GroupCommentFail();
                groupCommentFail.reason = jbody.optInt("ReasonCode");
                groupCommentFail.details = jbody.optString("ReasonDetail");
            } else if (TextUtils.equals("MtcGroupImPushOkNotification", action)) {
                // As with the comment result, success is signalled by type alone.
                type = GROUP_TYPE_SET_DND_OK;
            } else if (TextUtils.equals("MtcGroupImPushDidFailNotification", action)) {
                type = GROUP_TYPE_SET_DND_FAIL;
                groupSetDndFail = new GroupSetDndFail();
                groupSetDndFail.reason = jbody.optInt("ReasonCode");
                groupSetDndFail.details = jbody.optString("ReasonDetail");
            }
        }

        /**
         * Result of a successful create; name comes from Properties.Name.
         */
        class CreateOk {
            long updateTime;
            long baseTime;
            String groupId;
            String name;
        }

        class CreateFail {
            int reason;
            String detail;
        }

        /**
         * groupItems is a HashSet built by the constructor; fullUpdate tells whether it is the
         * whole list or a delta.
         */
        class FetchGroupOk {
            long updateTime;
            long baseTime;
            boolean fullUpdate;
            Collection<NotifyItem> groupItems;
        }

        class FetchGroupFail {
            String groupId;
            int reason;
            String details;
        }

        /**
         * members is either the full membership (fullUpdate true, all ADD) or a delta tagged by
         * changeType. customProperties holds every Properties key not read into a named field or
         * dropped.
         */
        class FetchGroupInfoOk {
            long updateTime;
            long baseTime;
            String groupId;
            Collection<NotifyMember> members;
            String name;
            int groupType;
            int updateMethod;
            int permission;
            int propertyControl;
            Map<String, Object> customProperties;
            boolean fullUpdate;
        }

        class FetchGroupInfoFail {
            String groupId;
            int reason;
            String details;
        }

        class DissolveOk {
            String groupId;
        }

        class DissolveFail {
            String groupId;
            int reason;
            String details;
        }

        /**
         * Only timestamps; the group left is not identified in this payload.
         */
        class LeaveOk {
            long updateTime;
            long baseTime;
        }

        class LeaveFail {
            String groupId;
            int reason;
            String details;
        }

        /**
         * members is an ordered list: additions, then updates, then removals.
         */
        class GroupInfoChange {
            long updateTime;
            long baseTime;
            String groupId;
            List<NotifyMember> members;
        }

        /**
         * groupItems is an ordered list: additions, then updates, then removals.
         */
        class GroupListChange {
            long updateTime;
            long baseTime;
            List<NotifyItem> groupItems;
        }

        /**
         * Empty on purpose as a carrier; for this type only its presence and the type code matter.
         */
        class DealMembersOk {

        }

        class DealMembersFail {
            int reason;
            String details;
        }

        class ChangeGroupPropOk {
            String groupId;
        }

        class ChangeGroupPropFail {
            String groupId;
            int reason;
            String details;
        }

        class GroupRecvApply {
            int applyId;
            String groupId;
            String receiverUid;
            int memberType;
            String groupName;
            String senderUid;
            String senderName;
            String info;
        }

        /**
         * These subclasses reuse the reason and details fields of DealMembersFail.
         */
        class GroupRefuseFail extends DealMembersFail {

        }

        class GroupCommentFail extends DealMembersFail {

        }

        class GroupSetDndFail extends DealMembersFail {

        }

        /**
         * One member entry. memberType comes from RelationType, and for REMOVE entries only uid
         * and changeType are set.
         */
        class NotifyMember {
            int memberType;
            String uid;
            String displayName;
            String tag;
            int changeType;
        }

        /**
         * One group-list entry. dnd is true only when ImPush was present and not "T".
         */
        class NotifyItem {
            String groupId;
            String nickName;
            String tag;
            boolean dnd;
            int changeType;
        }
    }

    /**
     * Decoded form of one instant-message notification. type picks which of the public payload
     * fields below is filled; the rest stay null.
     */
    public class Message implements MtcImConstants {

        @MessageType
        public int type;

        public SendOk sendOk;
        public SendFail sendFail;
        public Recv recvMessage;
        public RefreshOK refreshOK;
        public FailResult failResult;
        public ImRecvByPeer imRecvByPeer;
        public ImReadByPeer imReadByPeer;
        /**
         * Used only for MESSAGE_RECV_MESSAGE_LIST; entries come from the same converter as single
         * messages.
         */
        public List<Recv> recvMessageList;
        public ImDrawBack imDrawBack;

        public class SendOk {
            public long messageId;
        }

        public class SendFail {
            public String reason;
        }

        /**
         * Filled by tranferRecvMessage for normal messages, or partly (messageId and uid only) for
         * system messages.
         */
        public class Recv {
            public String userId;
            public String messageContent;
            public long time;
            public String displayName;
            public String messageType;
            public String imMsgType;
            public String messageInfo;
            public int category;
            public String groupId;
            public String messageLabel;
            public long messageId;
            public String uid;
            /**
             * Read from MtcImDrawbackMsgIdKey; it is 0 when the key is missing.
             */
            public long drawBackMessageId;
            /**
             * Stays null unless Remind names specific uids; it is a fixed-size list backed by the
             * split array.
             */
            public List<String> atUidList;
            public boolean atMe;
            public boolean atAll;
        }

        /**
         * One refresh result: a server time and one ImStatus per entry of MtcImStatusKey.
         */
        public class RefreshOK {
            public long time;
            public List<ImStatus> imStatusList;
        }

        public class ImStatus {
            public String imLabel;
            public long imLastMessageId;
            public long imLastReadMessageId;
            public long imLastRecvMessageId;
            public long imLastPeerReadMessageId;
            public long imLastMessageTime;
            public String imLastMessageBrief;
        }

        public class FailResult {
            public String reason;
        }

        public class ImRecvByPeer {
            public String imLabel;
            public long imMessageId;
        }

        public class ImReadByPeer {
            public String imLabel;
            public long imMessageId;
        }

        /**
         * Payload of a received draw-back. The field layout mirrors Recv, plus senderUid and the
         * Withdraw parameter.
         */
        public class ImDrawBack {
            public String userId;
            public String messageContent;
            public long time;
            public String messageType;
            public String senderUid;
            public String groupId;
            public int category;
            public String messageLabel;
            public long messageId;
            public long drawBackMessageId;
            public String withdraw;
        }

        /**
         * type is reset to NONE first, so a malformed body, the only source of JSONException here,
         * leaves MESSAGE_NONE with every payload null.
         */
        public Message(String action, String body) {
            type = MESSAGE_NONE;
            try {
                // A null or empty body is replaced with "{}", so actions that carry no data still
                // decode and get their type.
                JSONObject jbody = new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);

                if (TextUtils.equals("MtcImSendInfoOkNotification", action)) {
                    type = MESSAGE_SEND_OK;
                    sendOk = new SendOk();
                    // The id of the message just sent; 0 if the key is absent.
                    sendOk.messageId = jbody.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals("MtcImSendInfoDidFailNotification", action)) {
                    type = MESSAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    sendFail.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImInfoDidReceiveNotification", action)) {
                    type = MESSAGE_RECV_MESSAGE;
                    // The single-message path uses the same converter as the list path below.
                    recvMessage = tranferRecvMessage(jbody);

                } else if (TextUtils.equals("MtcImMsgsDidReceiveNotification", action)) {
                    type = MESSAGE_RECV_MESSAGE_LIST;
                    recvMessageList = new ArrayList<>();
                    // Elements that are not JSON objects come back from optJSONObject as null, and
                    // the converter returns null for them, so they are skipped rather than added.
                    JSONArray messageList = jbody.optJSONArray("MtcImMsgsLstKey");
                    if (messageList != null) {
                        for (int j = 0; j < messageList.length(); j++) {
                            JSONObject recvMsg = messageList.optJSONObject(j);
                            Recv recv = tranferRecvMessage(recvMsg);
                            if (recv != null) {
                                recvMessageList.add(recv);
                            }
                        }
                    }
                } else if (TextUtils.equals("MtcImRefreshOkNotification", action)) {
                    type = MESSAGE_REFRESH_OK;
                    refreshOK = new RefreshOK();
                    // Each status entry is copied key by key; a missing key gives 0 or an empty
                    // string.
                    refreshOK.time = jbody.optLong("MtcImTimeKey");
                    refreshOK.imStatusList = new ArrayList<>();
                    JSONArray imStatusList = jbody.optJSONArray("MtcImStatusKey");
                    if (imStatusList != null) {
                        for (int i = 0; i < imStatusList.length(); i++) {
                            JSONObject messageStatus = imStatusList.optJSONObject(i);
                            ImStatus status = new ImStatus();
                            status.imLabel = messageStatus.optString("MtcImLabelKey");
                            status.imLastMessageId = messageStatus.optLong("MtcImLastMessageIdKey");
                            status.imLastReadMessageId = messageStatus.optLong("MtcImLastReadMessageIdKey");
                            status.imLastRecvMessageId = messageStatus.optLong("MtcImLastRecvMessageIdKey");
                            status.imLastPeerReadMessageId = messageStatus.optLong("MtcImLastPeerReadMessageIdKey");
                            status.imLastMessageTime = messageStatus.optLong("MtcImLastMessageTimeKey");
                            status.imLastMessageBrief = messageStatus.optString("MtcImLastMessageBriefKey");
                            refreshOK.imStatusList.add(status);
                        }
                    }
                } else if (TextUtils.equals("MtcImRefreshDidFailNotification", action)) {
                    type = MESSAGE_REFRESH_FAIL;
                    failResult = new FailResult();
                    failResult.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImRecvOkNotification", action)) {
                    // Fetch success is signalled by type alone; no payload field is set.
                    type = MESSAGE_FETCH_OK;
                } else if (TextUtils.equals("MtcImRecvDidFailNotification", action)) {
                    type = MESSAGE_FETCH_FAIL;
                    failResult = new FailResult();
                    failResult.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImMarkRecvOkNotification", action)) {
                    type = MESSAGE_MARK_RECV_OK;
                } else if (TextUtils.equals("MtcImMarkRecvDidFailNotification", action)) {
                    type = MESSAGE_MARK_RECV_FAIL;
                    failResult = new FailResult();
                    failResult.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImMessageMarkReceivedNotification", action)) {
                    type = MESSAGE_RECEIVE_MARK_RECV;
                    imRecvByPeer = new ImRecvByPeer();
                    imRecvByPeer.imLabel = jbody.optString("MtcImLabelKey");
                    imRecvByPeer.imMessageId = jbody.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals("MtcImSetReadStatusOkNotification", action)) {
                    type = MESSAGE_MARK_READ_OK;
                } else if (TextUtils.equals("MtcImSetReadStatusDidFailNotification", action)) {
                    type = MESSAGE_MARK_READ_FAIL;
                    failResult = new FailResult();
                    failResult.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImMessageReadNotification", action)) {
                    type = MESSAGE_RECEIVE_MARK_READ;
                    imReadByPeer = new ImReadByPeer();
                    imReadByPeer.imLabel = jbody.optString("MtcImLabelKey");
                    imReadByPeer.imMessageId = jbody.optLong("MtcImMsgIdKey");
                } else if (TextUtils.equals("MtcImSystemDidReceiveNotification", action)) {
                    // Only the id and sender uid are read for system messages.
                    type = MESSAGE_RECV_SYSTEM_MESSAGE;
                    recvMessage = new Recv();
                    recvMessage.messageId = jbody.optLong("MtcImMsgIdKey");
                    recvMessage.uid = jbody.optString("MtcImSenderUidKey");
                } else if (TextUtils.equals("MtcImDrawbackOkNotification", action)) {
                    type = MESSAGE_DRAW_BACK_OK;
                } else if (TextUtils.equals("MtcImDrawbackDidFailNotification", action)) {
                    type = MESSAGE_DRAW_BACK_FAIL;
                    failResult = new FailResult();
                    failResult.reason = jbody.optString("MtcImReasonKey");
                } else if (TextUtils.equals("MtcImDrawbackDidReceiveNotification", action)) {
                    type = MESSAGE_RECV_DRAW_BACK_MESSAGE;
                    imDrawBack = new ImDrawBack();
                    // The user URI is converted to a user id by the engine before storing.
                    imDrawBack.userId = MtcEngine.getInstance().userUriToUserId(jbody.optString("MtcImUserUriKey"));
                    imDrawBack.messageContent = jbody.optString("MtcImInfoContentKey");
                    imDrawBack.time = jbody.optLong("MtcImTimeKey");
                    imDrawBack.messageType = jbody.optString("MtcImMsgTypeKey");
                    imDrawBack.category = jbody.optInt("MtcImCategoryKey");
                    // Category 2 marks a group message: the label is then also the group id, and
                    // for any other category groupId is null.
                    imDrawBack.groupId = imDrawBack.category == 2 ? jbody.optString("MtcImLabelKey") : null;
                    imDrawBack.messageLabel = jbody.optString("MtcImLabelKey");
                    imDrawBack.messageId = jbody.optLong("MtcImMsgIdKey");
                    imDrawBack.drawBackMessageId = jbody.optLong("MtcImDrawbackMsgIdKey");
                    imDrawBack.senderUid = jbody.optString("MtcImSenderUidKey");
                    // withdraw stays null when MtcImParametersKey is missing or not an object.
                    JSONObject inforJson = jbody.optJSONObject("MtcImParametersKey");
                    if (inforJson != null) {
                        imDrawBack.withdraw = inforJson.optString("Withdraw");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Maps one message JSON object to a Recv, or returns null for a null input so list callers
         * can skip it.
         */
        private Recv tranferRecvMessage(JSONObject recvMsg) {
            if (recvMsg != null) {
                Recv recv = new Recv();
                recv.userId = MtcEngine.getInstance().userUriToUserId(recvMsg.optString("MtcImUserUriKey"));
                recv.messageContent = recvMsg.optString("MtcImInfoContentKey");
                recv.time = recvMsg.optLong("MtcImTimeKey");
                recv.displayName = recvMsg.optString("MtcImDisplayNameKey");
                recv.messageType = recvMsg.optString("MtcImInfoTypeKey");
                recv.imMsgType = recvMsg.optString("MtcImMsgTypeKey");
                recv.messageInfo = recvMsg.optString("MtcImUserDataKey");
                recv.category = recvMsg.optInt("MtcImCategoryKey");
                // Same category-2 rule as draw-back; messageLabel below is always filled, whatever
                // the category.
                recv.groupId = recv.category == 2 ? recvMsg.optString("MtcImLabelKey") : null;
                recv.messageLabel = recvMsg.optString("MtcImLabelKey");
                recv.messageId = recvMsg.optLong("MtcImMsgIdKey");
                recv.uid = recvMsg.optString("MtcImSenderUidKey");
                recv.drawBackMessageId = recvMsg.optLong("MtcImDrawbackMsgIdKey");
                JSONObject inforJson = recvMsg.optJSONObject("MtcImParametersKey");
                if (inforJson != null) {
                    // "All" reminds everyone, otherwise a ';'-separated list of uids
                    String userIds = inforJson.optString("Remind");
                    // An empty or absent Remind leaves atAll false and atUidList null. "All" sets
                    // atAll; anything else is treated as uids.
                    if (!TextUtils.isEmpty(userIds)) {
                        if (TextUtils.equals(userIds, "All")) {
                            recv.atAll = true;
                        } else {
                            recv.atAll = false;
                            // For example, "u1;u2" gives [u1, u2], and "u1;u2;" gives the same
                            // because split drops trailing empty strings.
                            String[] array = userIds.split(";");
                            if (array != null) {
                                recv.atUidList = Arrays.asList(array);
                            }
                        }
                    }
                }
                // atMe comes from its own key, independent of Remind, and defaults to false.
                recv.atMe = recvMsg.optBoolean("MtcImIsAtedKey", false);
                return recv;
            }
            return null;
        }
    }

    /**
     * Decoded form of one file-transfer notification, covering both uploads and downloads.
     */
    public class Storage implements MtcFs2Constants, MtcFsConstants {

        @StorageType
        public int type = STORAGE_NONE;

        public Progress storageProgress;
        public SendOk sendOk;
        public SendFail sendFail;
        public RecvOk recvOk;
        public RecvFail recvFail;

        /**
         * Raw values from the progress keys. transferSize is the current offset and totalSize the
         * end offset, both as ints.
         */
        public class Progress {
            public int progress;
            public int transferSize;
            public int totalSize;
        }

        /**
         * uri is the link returned for an upload; fileSize comes from MtcFsFileSizeKey.
         */
        public class SendOk {
            public String uri;
            public int fileSize;
        }

        public class SendFail {
            public int statusCode;
        }

        /**
         * Download success carries no data; recvOk is created so that it is non-null for this
         * type.
         */
        public class RecvOk {

        }

        public class RecvFail {
            public int statusCode;
        }

        /**
         * A null or empty body is replaced with "{}"; a malformed one is printed and leaves type
         * at STORAGE_NONE.
         */
        public Storage(String action, String body) {
            try {
                JSONObject jbody = new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);

                // Upload chain: progress, success with link and size, or failure with ReasonCode.
                if (TextUtils.equals("MtcFs2UploadProgressNotification", action)) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = jbody.optInt("MtcFsProgressKey");
                    storageProgress.transferSize = jbody.optInt("MtcFsCurrentOffsetKey");
                    storageProgress.totalSize = jbody.optInt("MtcFsEndOffsetKey");
                } else if (TextUtils.equals("MtcFs2UploadOkNotification", action)) {
                    type = STORAGE_SEND_OK;
                    sendOk = new SendOk();
                    sendOk.uri = jbody.optString("MtcFsLinkUriKey");
                    sendOk.fileSize = jbody.optInt("MtcFsFileSizeKey");

                } else if (TextUtils.equals("MtcFs2UploadDidFailNotification", action)) {
                    type = STORAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    sendFail.statusCode = jbody.optInt("ReasonCode");
                }

                // This is a second, independent if-chain rather than an else branch. Because the
                // upload and download names all differ, at most one branch across both chains
                // runs.
                if (TextUtils.equals("MtcFs2DownloadProgressNotification", action)) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = jbody.optInt("MtcFsProgressKey");
                    storageProgress.transferSize = jbody.optInt("MtcFsCurrentOffsetKey");
                    storageProgress.totalSize = jbody.optInt("MtcFsEndOffsetKey");
                } else if (TextUtils.equals("MtcFs2DownloadOkNotification", action)) {
                    // Download success fills no fields.
                    type = STORAGE_RECV_OK;
                    recvOk = new RecvOk();
                } else if (TextUtils.equals("MtcFs2DownloadDidFailNotification", action)) {
                    type = STORAGE_RECV_FAIL;
                    recvFail = new RecvFail();
                    recvFail.statusCode = jbody.optInt("ReasonCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prefix check only. action must be non-null, because startsWith is called on it directly.
     */
    static public boolean canDealGroup(String action) {
        if (action.startsWith(TAG_GROUP)) {
            return true;
        }

        return false;
    }

    /**
     * Same prefix rule for "MtcIm". The three prefixes do not overlap, so at most one of the three
     * checks is true for an action.
     */
    static public boolean canDealIm(String action) {
        if (action.startsWith(TAG_IM)) {
            return true;
        }

        return false;
    }

    /**
     * Same prefix rule for "MtcFs2", which covers both upload and download notifications.
     */
    static public boolean canDealStorage(String action) {
        if (action.startsWith(TAG_FS2)) {
            return true;
        }

        return false;
    }
}
