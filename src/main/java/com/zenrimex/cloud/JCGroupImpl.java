/*
 * Exposes group management over an instant messaging engine. Each request method checks its
 * arguments, fills a JCImParam request, passes it to MtcImEngine, and returns the engine's cookie
 * as an operation id, or -1 when a check or the engine call fails. Results arrive later through
 * onNotify, which is reached because the constructor registers this object with MtcEngine.
 * onNotify builds a JCImNotify.Group, branches on its numeric type, translates engine codes, and
 * calls a notify helper that posts a Runnable to JCClientThreadImpl; the Runnable calls every
 * registered JCGroupCallback. For operations whose result carries no group id, the id is stored in
 * a concurrent map under the cookie and taken out when the result arrives.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the caller-facing group API and the engine listener, so requests and their results
 * meet in one object and share mCallbacks and mMapCookieAndGroupId.
 */
class JCGroupImpl extends JCGroup implements MtcEngine.MtcNotifyListener {

    /**
     * Set only when the constructor completes. createGroup and leave read the current user's ids
     * from it, and destroyObj sets it back to null.
     */
    private JCClient mClient;
    /**
     * Read by every notify Runnable when it runs, not when it is posted. Changes made through
     * addCallback and removeCallback therefore affect results that are still queued.
     */
    private List<JCGroupCallback> mCallbacks = new ArrayList<>();
    /**
     * Maps an operation cookie to the group id it was issued for. Entries are written only for
     * non-negative cookies with non-empty ids, and each lookup removes its entry, so a second
     * result with the same cookie finds nothing.
     */
    private Map<Integer, String> mMapCookieAndGroupId = new ConcurrentHashMap<>();
    /**
     * JSON key that getUserIdFromTag reads from a member's tag string.
     */
    private static final String USER_ID_KEY = "UserId";

    /**
     * A null client or callback throws at once. A client whose state is 0 only logs and returns,
     * which leaves the object with mClient null, no listener registration and no callback, so it
     * never receives results.
     */
    JCGroupImpl(JCClient client, JCGroupCallback callback) {
        if (client == null) {
            JCLog.error(TAG, "no JCClient.");
            throw new RuntimeException("JCClient cannot be null!");
        }

        if (callback == null) {
            JCLog.error(TAG, "no JCGroupCallback.");
            throw new RuntimeException("JCGroupCallback cannot be null!");
        }

        // State 0 is treated as not initialized. Returning here comes before the listener
        // registration, so a half-built object is never wired to the engine.
        if (client.getState() == 0) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        mClient = client;
        // Without this registration onNotify is never called and no request ever reports back.
        // destroyObj removes it.
        MtcEngine.getInstance().addMtcNotifyListener(this);
        addCallback(callback);
    }

    /**
     * Clears the callbacks before unregistering. Any notify Runnable that runs after this finds an
     * empty list and calls nobody.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();

        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    @Override
    public int fetchGroups(long updateTime) {
        // Only a negative updateTime is rejected here. Zero is passed through to the engine.
        if (updateTime < 0) {
            JCLog.error(TAG, "fetchGroups failed, updateTime cannot be less than 0");
            return -1;
        }

        JCImParam.GroupFetch param = new JCImParam.GroupFetch();
        param.updateTime = updateTime;
        JCResult result = MtcImEngine.getInstance().fetchGroup(param);

        // The cookie is the id callers use to match this request with the operationId in
        // onFetchGroups.
        if (result.succ) {
            JCLog.info(TAG, "Pull group list operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Pull group list failed");

            return -1;
        }
    }

    @Override
    public int fetchGroupInfo(String groupId, long updateTime) {
        if (TextUtils.isEmpty(groupId)) {
            JCLog.error(TAG, "fetchGroupInfo failed, groupId cannot be empty");
            return -1;
        }

        JCImParam.GroupFetch param = new JCImParam.GroupFetch();
        param.groupId = groupId;
        param.updateTime = updateTime;
        JCResult result = MtcImEngine.getInstance().fetchGroup(param);

        if (result.succ) {
            JCLog.info(TAG, "Pull group details operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Pull group details failed");

            return -1;
        }
    }

    @Override
    public int createGroup(List<JCGroupMember> members, String name, int groupType, Map<String, Object> customProperties) {
        if (members == null || members.size() == 0) {
            JCLog.error(TAG, "Please pass in the group member");

            return -1;
        }

        if (name == null) {
            JCLog.error(TAG, "Please enter the group name");

            return -1;
        }

        JCImParam.GroupCreate param = new JCImParam.GroupCreate();
        param.type = groupType;
        param.groupName = name;
        param.customProperties = customProperties;
        param.members = new HashSet<>();
        // The current user is always added once, with member type 257
        JCImParam.GroupCreateMember filterMember = null;
        for (JCGroupMember member : members) {
			// An entry counts as usable if either userId or uid is present.
			if (TextUtils.isEmpty(member.userId) && TextUtils.isEmpty(member.uid)) {
				JCLog.error(TAG, "Filter length is 0 user ID");
				continue;
			}
			// An entry is treated as the current user if either its userId or its uid matches the
			// client, even if the other id differs. If several entries match, the last one's
			// display name wins.
			if (!TextUtils.equals(mClient.getUserId(), member.userId) && !TextUtils.equals(mClient.getServerUid(), member.uid)) {
				JCImParam.GroupCreateMember createMember = new JCImParam.GroupCreateMember();
				createMember.userId = member.userId;
				createMember.uid = member.uid;
				createMember.displayName = member.displayName;
				createMember.memberType = member.memberType;

				param.members.add(createMember);
			} else {
				JCLog.error(TAG, "Filter yourself");
				filterMember = new JCImParam.GroupCreateMember();
				filterMember.userId = mClient.getUserId();
				filterMember.uid = mClient.getServerUid();
				filterMember.memberType = 257;
				filterMember.displayName = member.displayName;
			}
        }
        // The current user was not in the list. The display name falls back to the user id when
        // the client has no display name, for example "" becomes "a".
        if (filterMember == null) {
            filterMember = new JCImParam.GroupCreateMember();
            filterMember.userId = mClient.getUserId();
            filterMember.uid = mClient.getServerUid();
            filterMember.memberType = 257;
            filterMember.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        }
        // Adding the self entry after the loop ensures it appears exactly once, whether or not the
        // caller listed themselves.
        param.members.add(filterMember);
        JCResult result = MtcImEngine.getInstance().createGroup(param);

        if (result.succ) {
            JCLog.info(TAG, "Create group operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Create group failed");

            return -1;
        }
    }

    @Override
    public int updateGroup(JCGroupItem groupItem) {
        if (groupItem == null) {
            JCLog.error(TAG, "updateGroup failed, groupItem cannot be null");
            return -1;
        }

        JCImParam.GroupUpdate param = new JCImParam.GroupUpdate();
        param.groupId = groupItem.groupId;
        param.groupName = groupItem.name;
        param.customProperties = groupItem.customProperties;
        JCResult result = MtcImEngine.getInstance().updateGroup(param);

        if (result.succ) {
            JCLog.info(TAG, "Update group operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Update group failed");

            return -1;
        }
    }

    @Override
    public int dissolve(String groupId) {
        JCImParam.GroupDissolve param = new JCImParam.GroupDissolve();
        param.groupId = groupId;
        JCResult result = MtcImEngine.getInstance().dissolveGroup(param);

        if (result.succ) {
            JCLog.info(TAG, "Dissolve group operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Dissolving group failed");

            return -1;
        }
    }

    @Override
    public int leave(String groupId) {
        JCImParam.GroupLeave param = new JCImParam.GroupLeave();
        param.groupId = groupId;
		param.userId = mClient.getUserId();
		param.uid = mClient.getServerUid();
        JCResult result = MtcImEngine.getInstance().leaveGroup(param);
        // The leave result (type 9/10) carries no group id. notifyLeave finds it only through this
        // mapping and skips the callbacks when none is found. The mapping is skipped when the
        // cookie is negative.
        addOperationIdGroupId(result.cookie, groupId);

        if (result.succ) {
            JCLog.info(TAG, "Leave group operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Leaving the group failed");

            return -1;
        }
    }

    @Override
    public int dealMembers(String groupId, List<JCGroupMember> members) {
        JCImParam.GroupDealMembers param = new JCImParam.GroupDealMembers();
        param.groupId = groupId;
        param.dealMembers = new HashSet<>();
        for (JCGroupMember member : members) {
            if (TextUtils.isEmpty(member.userId) && TextUtils.isEmpty(member.uid)) {
                JCLog.error(TAG, "filter user ID whose length is 0");
                continue;
            }
			JCImParam.GroupDealMember dealMember = new JCImParam.GroupDealMember();
			dealMember.userId = member.userId;
			dealMember.uid = member.uid;
			// The caller's change state is translated to the engine's code: 1 gives 0, 2 gives 2,
			// and anything else gives 1.
			dealMember.dealType = translateToDealMemberType(member.changeState);
			dealMember.displayName = member.displayName;
			dealMember.memberType = member.memberType;

			param.dealMembers.add(dealMember);
        }
        JCResult result = MtcImEngine.getInstance().dealGroupMembers(param);
        // Stored so notifyDealMembers can report the group id. The type 13/14 result does not
        // carry it.
        addOperationIdGroupId(result.cookie, groupId);

        if (result.succ) {
            JCLog.info(TAG, "Group member processing operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "Group member processing failed");

            return -1;
        }
    }

    @Override
    public int updateGroupComment(String groupId, String topComment, Map<String, Object> tag) {
		JCImParam.GroupComment groupComment = new JCImParam.GroupComment();
		groupComment.groupId = groupId;
		groupComment.nickName = topComment;
		groupComment.tag = JCUtils.mapToJson(tag);

		JCResult result = MtcImEngine.getInstance().updateGroupComment(groupComment);
        addOperationIdGroupId(result.cookie, groupId);

        if (result.succ) {
            JCLog.info(TAG, "updateGroupComment, operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "updateGroupComment fail");

            return -1;
        }
    }

    @Override
    public int setDnd(String groupId, boolean dnd) {
		JCImParam.GroupDnd groupDnd = new JCImParam.GroupDnd();
		groupDnd.groupId = groupId;
		groupDnd.dnd = dnd;

		JCResult result = MtcImEngine.getInstance().setGroupDnd(groupDnd);
        addOperationIdGroupId(result.cookie, groupId);

        if (result.succ) {
            JCLog.info(TAG, "setDnd, operation number:%d", result.cookie);

            return result.cookie;
        } else {
            JCLog.error(TAG, "setDnd fail");

            return -1;
        }
    }

    @Override
    void addCallback(JCGroupCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    void removeCallback(JCGroupCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        if (!JCImNotify.canDealGroup(name)) {
            return;
        }

        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        JCImNotify.Group group = null;
        // When the engine tracks this cookie as a wrapped multi-step operation, only a finished
        // operation yields a Group. An unfinished one leaves group null and the method returns
        // below, waiting for a later notification.
        MtcWrapOperation wrapOp = MtcImEngine.getInstance().dealWrapOperation(name, cookie, info);
        if (wrapOp != null) {
            if (wrapOp.finish) {
                group = wrapOp.notify;

                // The wrapped entry is removed once it is finished, so a repeated notification for
                // the same cookie no longer resolves through it.
                MtcImEngine.getInstance().removeWrapOperation(cookie);
            }
        } else {
            // Not a wrapped operation, so the Group is parsed straight from the notification name
            // and info. The inner class needs an enclosing JCImNotify instance, which is why one
            // is created first.
            group = (new JCImNotify()).new Group(name, info);
        }

        if (group == null) {
            return;
        }

        JCLog.info(TAG, "onNotify name:%s", group.type);

        if (group.type == 1) {
            // The new group is reported with an empty tag, dnd false and change type 1, the same
            // value translateFromNotifyChangeType gives for engine change type 0.
            notifyCreateGroup(cookie, true, 0, new JCGroupItem(group.createOk.groupId, group.createOk.name, "", false, 1), group.createOk.updateTime, group.createOk.baseTime, false);
        } else if (group.type == 2) {
            notifyCreateGroup(cookie, false, translateFromMtc(group.createFail.reason), null, 0, 0, false);
        } else if (group.type == 3) {
            List<JCGroupItem> groupItems = new ArrayList<JCGroupItem>();
            // Each item's engine change type is translated, for example engine 0 becomes 1 and
            // engine 1 becomes 3.
            for (JCImNotify.Group.NotifyItem notifyItem : group.fetchGroupOk.groupItems) {
                groupItems.add(new JCGroupItem(notifyItem.groupId, notifyItem.nickName, notifyItem.tag,
                        notifyItem.dnd, translateFromNotifyChangeType(notifyItem.changeType)));
            }
            notifyFetchGroups(cookie, true, 0, groupItems, group.fetchGroupOk.updateTime, group.fetchGroupOk.baseTime, group.fetchGroupOk.fullUpdate, false);
        } else if (group.type == 4) {
            notifyFetchGroups(cookie, false, translateFromMtc(group.fetchGroupFail.reason), null, 0, 0, false, false);
        } else if (group.type == 6) {
            // The user id of each member is not a separate field; it is parsed out of the member's
            // JSON tag. The member type is normalized to 257, 258 or 259.
            JCGroupItem groupItem = new JCGroupItem(group.fetchGroupInfoOk.groupId,
                    group.fetchGroupInfoOk.name, group.fetchGroupInfoOk.groupType, group.fetchGroupInfoOk.customProperties);
            List<JCGroupMember> members = new ArrayList<JCGroupMember>();
            for (JCImNotify.Group.NotifyMember member : group.fetchGroupInfoOk.members) {
                members.add(new JCGroupMember(
                        group.fetchGroupInfoOk.groupId, getUserIdFromTag(member.tag), member.uid,
                        member.displayName, translateFromMtcMemberType(member.memberType),
                        translateFromNotifyChangeType(member.changeType)));
            }
            notifyFetchGroupInfo(cookie, true, 0, groupItem, members,
                    group.fetchGroupInfoOk.updateTime, group.fetchGroupInfoOk.baseTime,
                    group.fetchGroupInfoOk.fullUpdate, false);
        } else if (group.type == 7) {
            // A failed detail fetch still reports a group item that holds only the group id, so
            // callers can tell which group failed.
            notifyFetchGroupInfo(cookie, false, translateFromMtc(group.fetchGroupInfoFail.reason),
                    new JCGroupItem(group.fetchGroupInfoFail.groupId, "", "", false, 0),
                    null, 0, 0, false, false);
        } else if (group.type == 9) {
            // Leave results do not include the group id. notifyLeave recovers it from the cookie
            // map.
            notifyLeave(cookie, true, 0, group.leaveOk.updateTime, group.leaveOk.baseTime, false);
        } else if (group.type == 10) {
            notifyLeave(cookie, false, translateFromMtc(group.leaveFail.reason), 0, 0, false);
        } else if (group.type == 11) {
            notifyDissolve(cookie, true, 0, group.dissolveOk.groupId, false);
        } else if (group.type == 12) {
            notifyDissolve(cookie, false, translateFromMtc(group.dissolveFail.reason), group.dissolveFail.groupId, false);
        } else if (group.type == 5) {
            List<JCGroupItem> groupItems = new ArrayList<JCGroupItem>();
            for (JCImNotify.Group.NotifyItem notifyItem : group.groupListChange.groupItems) {
                groupItems.add(new JCGroupItem(notifyItem.groupId, notifyItem.nickName, notifyItem.tag,
                        notifyItem.dnd, translateFromNotifyChangeType(notifyItem.changeType)));
            }
            notifyGroupListChange(groupItems, group.groupListChange.updateTime, group.groupListChange.baseTime, false);
        } else if (group.type == 8) {
            List<JCGroupMember> members = new ArrayList<JCGroupMember>();
            for (JCImNotify.Group.NotifyMember member : group.groupInfoChange.members) {
                members.add(new JCGroupMember(
                        group.groupInfoChange.groupId, getUserIdFromTag(member.tag), member.uid, member.displayName,
                        translateFromMtcMemberType(member.memberType),
                        translateFromNotifyChangeType(member.changeType)));
            }
            notifyGroupInfoChange(group.groupInfoChange.groupId, members, group.groupInfoChange.updateTime, group.groupInfoChange.baseTime, false);
        } else if (group.type == 13) {
            notifyDealMembers(cookie, true, 0, false);
        } else if (group.type == 14) {
            notifyDealMembers(cookie, false, translateFromMtc(group.dealMembersFail.reason), false);
        } else if (group.type == 15) {
            notifyUpdateGroup(cookie, true, 0, group.changeGroupPropOk.groupId, false);
        } else if (group.type == 16) {
            notifyUpdateGroup(cookie, false, translateFromMtc(group.changeGroupPropFail.reason), group.changeGroupPropFail.groupId, false);
        } else if (group.type == 22) {
            notifyUpdateGroupComment(cookie, true, 0, false);
        } else if (group.type == 23) {
            notifyUpdateGroupComment(cookie, false, translateFromMtc(group.groupCommentFail.reason), false);
        } else if (group.type == 24) {
            notifySetDnd(cookie, true, 0, false);
        } else if (group.type == 25) {
            notifySetDnd(cookie, false, translateFromMtc(group.groupSetDndFail.reason), false);
        }
    }

    /**
     * Takes and removes the group id stored by setDnd. When nothing is found, for example a
     * negative cookie or an already delivered result, nothing is posted and no callback fires.
     */
    private void notifySetDnd(final int operationId, final boolean result,
                                                               final int reason, boolean async) {
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);

        if (!TextUtils.isEmpty(groupId)) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifySetDnd %d %b %d %s", operationId, result, reason, groupId);

                    for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                        JCGroupCallback callback = it.next();

                        callback.onSetGroupDnd(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    /**
     * Like notifySetDnd, it needs the group id stored by updateGroupComment under the same cookie,
     * or the result is dropped.
     */
    private void notifyUpdateGroupComment(final int operationId, final boolean result,
                                                                   final int reason, boolean async) {
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);

        if (!TextUtils.isEmpty(groupId)) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "notifyUpdateGroupComment %d %b %d %s", operationId, result, reason, groupId);

                    for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                        JCGroupCallback callback = it.next();

                        callback.onUpdateGroupComment(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    /**
     * Posted whether or not a group item exists. On failure groupItem is null and both times are
     * 0.
     */
    private void notifyCreateGroup(final int operationId, final boolean result,
                                                                final int reason, final JCGroupItem groupItem,
                                                                final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyCreateGroup", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Create group Operation number: %d Result: %b Reason: %d", operationId, result, reason);

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onCreateGroup(operationId, result, reason, groupItem, updateTime, baseTime);
                }
            }
        }, async);
    }

    /**
     * On failure groupItems is null, so callbacks must handle a null list. On success the list may
     * be empty.
     */
    private void notifyFetchGroups(final int operationId, final boolean result,
                                                                final int reason, final List<JCGroupItem> groupItems,
                                                                final long updateTime, final long baseTime, final boolean fullUpdate, boolean async) {
        JCLog.info(TAG, "async:%b notifyFetchGroups", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Pull group list Operation number: %d Result: %b Reason: %d", operationId, result, reason);

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onFetchGroups(operationId, result, reason, groupItems, updateTime, baseTime, fullUpdate);
                }
            }
        }, async);
    }

    /**
     * Success carries the full member list. Failure carries null members and a group item holding
     * only the id.
     */
    private void notifyFetchGroupInfo(final int operationId, final boolean result,
                                                                   final int reason,
                                                                   final JCGroupItem groupItem, final List<JCGroupMember> members,
                                                                   final long updateTime, final long baseTime, final boolean fullUpdate, boolean async) {
        JCLog.info(TAG, "async:%b notifyFetchGroupInfo", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Pull group details Operation number: %d Result: %b Reason: %d", operationId, result, reason);

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onFetchGroupInfo(operationId, result, reason, groupItem, members, updateTime, baseTime, fullUpdate);
                }
            }
        }, async);
    }

    /**
     * Unlike notifyDissolve, the group id comes from the cookie map. The lookup removes the entry
     * before posting, so it is consumed even when no callbacks are registered.
     */
    private void notifyLeave(final int operationId, final boolean result,
                                                      final int reason,
                                                      final long updateTime, final long baseTime, boolean async) {
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);

        if (!TextUtils.isEmpty(groupId)) {
            JCLog.info(TAG, "async:%b notifyLeave", async);

            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "Leave Operation number: %d Result: %b Reason: %d Group id: %s", operationId, result, reason, groupId);

                    for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                        JCGroupCallback callback = it.next();

                        callback.onLeave(operationId, result, reason, groupId, updateTime, baseTime);
                    }
                }
            }, async);
        }
    }

    /**
     * The group id is taken from the notification itself, so this is posted unconditionally.
     */
    private void notifyDissolve(final int operationId, final boolean result,
                                                         final int reason,
                                                         final String groupId, boolean async) {
        JCLog.info(TAG, "async:%b notifyDissolve", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Dissolution Operation number: %d Result: %b Reason: %d Group id: %s", operationId, result, reason, groupId);

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onDissolve(operationId, result, reason, groupId);
                }
            }
        }, async);
    }

    /**
     * Pushed list updates have no operation id, so this always posts and never touches the cookie
     * map.
     */
    private void notifyGroupListChange(final List<JCGroupItem> groupItems,
                                                                    final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyGroupListChange", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Group list has updates");

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onGroupListChange(groupItems, updateTime, baseTime);
                }
            }
        }, async);
    }

    /**
     * Always posted. The members list holds only the changed members in this notification, each
     * carrying its translated change type.
     */
    private void notifyGroupInfoChange(final String groupId,
                                                                    final List<JCGroupMember> members,
                                                                    final long updateTime, final long baseTime, boolean async) {
        JCLog.info(TAG, "async:%b notifyGroupInfoChange", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Group details updated");

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onGroupInfoChange(groupId, members, updateTime, baseTime);
                }
            }
        }, async);
    }

    /**
     * Requires the group id stored by dealMembers. The callback reports only the outcome and the
     * group, not which members changed.
     */
    private void notifyDealMembers(final int operationId, final boolean result,
                                                                final int reason, boolean async) {
        final String groupId = getAndRemoveGroupIdByOperationId(operationId);

        if (!TextUtils.isEmpty(groupId)) {
            JCLog.info(TAG, "async:%b notifyDealMembers", async);

            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "Group member processing Operation number: %d Result: %b Reason: %d", operationId, result, reason);

                    for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                        JCGroupCallback callback = it.next();

                        callback.onDealMembers(operationId, result, reason, groupId);
                    }
                }
            }, async);
        }
    }

    /**
     * Always posted, using the group id included in the type 15/16 result.
     */
    private void notifyUpdateGroup(final int operationId, final boolean result,
                                                            final int reason, final String groupId, boolean async) {
        JCLog.info(TAG, "async:%b notifyUpdateGroup", async);

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Update group Operation number: %d Result: %b Reason: %d", operationId, result, reason);

                for (Iterator<JCGroupCallback> it = mCallbacks.iterator(); it.hasNext();) {
                    JCGroupCallback callback = it.next();

                    callback.onUpdateGroup(operationId, result, reason, groupId);
                }
            }
        }, async);
    }

    /**
     * Returns null for a null or empty tag, or for a tag that is not valid JSON. For
     * {"UserId":"u1"} it returns "u1". For valid JSON without the key, optString returns an empty
     * string, not null.
     */
    private String getUserIdFromTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            try {
                JSONObject tagJsonObject = new JSONObject(tag);
                return tagJsonObject.optString(USER_ID_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void addOperationIdGroupId(int operationId, String groupId) {
        // The empty check also keeps null out of the ConcurrentHashMap, which rejects null values.
        if (operationId >= 0 && !TextUtils.isEmpty(groupId)) {
            mMapCookieAndGroupId.put(operationId, groupId);
        }
    }

    /**
     * Returns null for a negative cookie or an unknown one. Removing the entry means each stored
     * group id is handed out at most once.
     */
    private String getAndRemoveGroupIdByOperationId(int operationId) {
        if (operationId >= 0) {
            return mMapCookieAndGroupId.remove(operationId);
        }

        return null;
    }

    // Maps engine reason codes 2001..2023 to group reason codes 6..28; anything else becomes 100
    private int translateFromMtc(int reason) {
        // The mapping is a fixed offset inside the range: 2010 gives 15 and 2023 gives 28. Values
        // just outside it, such as 2000 or 2024, give 100.
        switch (reason) {
            case 2001:
                return 6;

            case 2002:
                return 7;

            case 2003:
                return 8;

            case 2004:
                return 9;

            case 2005:
                return 10;

            case 2006:
                return 11;

            case 2007:
                return 12;

            case 2008:
                return 13;

            case 2009:
                return 14;

            case 2010:
                return 15;

            case 2011:
                return 16;

            case 2012:
                return 17;

            case 2013:
                return 18;

            case 2014:
                return 19;

            case 2015:
                return 20;

            case 2016:
                return 21;

            case 2017:
                return 22;

            case 2018:
                return 23;

            case 2019:
                return 24;

            case 2020:
                return 25;

            case 2021:
                return 26;

            case 2022:
                return 27;

            case 2023:
                return 28;

            default:
                return 100;
        }
    }

    /**
     * 257 and 258 pass through unchanged. Every other value, for example 0 or 260, becomes 259.
     */
    private int translateFromMtcMemberType(int memberType) {
        switch (memberType) {
            case 257:
                return 257;

            case 258:
                return 258;

            default:
                return 259;
        }
    }

    /**
     * Engine 0 gives 1 and engine 2 gives 2. Every other value, including 1, gives 3.
     */
    private int translateFromNotifyChangeType(int changeType) {
        switch (changeType) {
            case 0:
                return 1;

            case 2:
                return 2;

            default:
                return 3;
        }
    }

    /**
     * Runs in the opposite direction to translateFromNotifyChangeType: caller state 1 becomes
     * engine 0, which that method maps back to 1. Caller 2 stays 2. Any other value, such as 0 or
     * 3, becomes engine 1.
     */
    private int translateToDealMemberType(int dealType) {
        switch (dealType) {
            case 1:
                return 0;
            case 2:
                return 2;
            default:
                return 1;
        }
    }
}
