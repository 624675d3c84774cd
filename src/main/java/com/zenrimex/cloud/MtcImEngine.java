/*
 * Handles instant messaging, file transfer and group management requests from JCImParam objects by
 * calling the lemon MtcIm, MtcFs2 and MtcGroup APIs. Each call is tagged with a fresh cookie from
 * MtcEngine.genCookie, and that cookie is returned in the JCResult. A group fetch for a named
 * group is also remembered in a cookie-keyed map of MtcWrapOperation objects. When the
 * asynchronous reply arrives, dealWrapOperation hands it to the matching operation, and
 * removeWrapOperation drops the entry afterwards. The singleton registers for MtcEngine init
 * notifications in its constructor and turns off automatic receipt in the IM database after each
 * client start.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcFs2;
import com.justalk.cloud.lemon.MtcGroup;
import com.justalk.cloud.lemon.MtcGroupConstants;
import com.justalk.cloud.lemon.MtcIm;
import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcImDb;
import com.justalk.cloud.lemon.MtcUe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MtcImEngine implements MtcConstants, MtcImConstants, MtcGroupConstants, MtcEngine.MtcInitNotifyListener{

    /**
     * Keyed by request cookie. Because it is a ConcurrentHashMap, the unsynchronized
     * addWrapOperation can put entries while the synchronized methods read or remove them.
     */
    private Map<Integer, MtcWrapOperation> mWrapOperationMap = new ConcurrentHashMap<>();

    private MtcImEngine() {
        // Registration is tied to building the single instance, which happens on the first
        // getInstance call.
        MtcEngine.getInstance().addMtcInitNotifyListener(this);
    }


    static final class MtcImEngineHolder {
        private static final MtcImEngine INSTANCE = new MtcImEngine();
    }

    static MtcImEngine getInstance() {
        return MtcImEngineHolder.INSTANCE;
    }


    /**
     * Targets the group when groupId is non-empty and the user otherwise. Builds the info JSON
     * with display name, message info and, for group messages only, an @ list. The content is sent
     * both as the message body and under MtcImMsgBriefKey. If JSON building throws, result stays
     * ZFAILED and the returned result reports failure.
     */
    JCResult sendMessage(JCImParam.Message message) {
        final int cookie = MtcEngine.genCookie();
        String targetId;
        if (!TextUtils.isEmpty(message.groupId)) {
            targetId = message.groupId;
        } else {
            targetId = message.userId;
        }
        int result = MtcConstants.ZFAILED;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcImDisplayNameKey", message.displayName);
            jsonObject.put("MtcImUserDataKey", message.messageInfo);

            if (!TextUtils.isEmpty(message.groupId)) {
                // 群聊
                if (message.atAll) {
                    // atAll takes precedence over any uid list and is sent as the literal All.
                    jsonObject.put("MtcImMsgAtKey", "All");
                } else if (message.atUidList != null && !message.atUidList.isEmpty()) {
                    // Joins uids with semicolons and then removes the trailing one: [a, b] gives
                    // "a;b;" and then "a;b". The non-empty check above guarantees at least one
                    // separator exists when lastIndexOf is passed to deleteCharAt.
                    StringBuffer atBuffer = new StringBuffer();
                    for (String uid : message.atUidList) {
                        atBuffer.append(uid).append(";");
                    }
                    atBuffer.deleteCharAt(atBuffer.lastIndexOf(";"));
                    jsonObject.put("MtcImMsgAtKey", atBuffer.toString());
                }
            }

            jsonObject.put("MtcImMsgBriefKey", message.messageContent);
            result = MtcIm.Mtc_ImSendInfo(cookie,
                    targetId,
                    message.messageType,
                    message.messageContent,
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult imFresh(JCImParam.MessageConversation conversation) {
        final int cookie = MtcEngine.genCookie();
        // An empty serverUid is passed as null rather than as an empty string, and lastQueryTime
        // goes through unchanged.
        boolean result = MtcIm.Mtc_ImRefresh(cookie,
                TextUtils.isEmpty(conversation.serverUid) ? null: conversation.serverUid,
                conversation.lastQueryTime) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult fetchMessages(JCImParam.MessageFetch messageFetchParms) {
        final int cookie = MtcEngine.genCookie();
        // serverUid, start id, count and pack all go to Mtc_ImRecv unchanged; nothing here checks
        // count or the start id.
        boolean result = MtcIm.Mtc_ImRecv(cookie,
                messageFetchParms.serverUid,
                messageFetchParms.startMsgId,
                messageFetchParms.count,
                messageFetchParms.pack) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult markMessage(JCImParam.MessageMark messageMark) {
        final int cookie = MtcEngine.genCookie();
        int result;
        // Marking read first calls Mtc_ImSetReadStatus with the same cookie and ids, then
        // Mtc_ImMarkRead, whose return alone decides the result. When markRead is false, the
        // message is only marked as received.
        if (messageMark.markRead) {
            MtcIm.Mtc_ImSetReadStatus(cookie, messageMark.serverUid, messageMark.messageId);
            result = MtcIm.Mtc_ImMarkRead(cookie, messageMark.serverUid, messageMark.messageId);
        } else {
            result = MtcIm.Mtc_ImMarkRecv(cookie, messageMark.serverUid, messageMark.messageId);
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult drawBackMessage(JCImParam.MessageBack messageBack) {
        final int cookie = MtcEngine.genCookie();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcImMsgBriefKey", messageBack.messageContent);
            // The message id is narrowed from long to int, and the content is sent both as an
            // argument and as the brief in the JSON info. A JSON error returns failure with the
            // cookie still filled in.
            boolean result = MtcIm.Mtc_ImDrawback(cookie, messageBack.serverUid, messageBack.messageContent, (int) messageBack.messageId, jsonObject.toString()) == MtcConstants.ZOK;
            return new JCResult(result, cookie, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false, cookie, 0);
    }

    JCResult dealFile(JCImParam.FileDeal fileDeal) {
        int result = MtcConstants.ZFALSE;
        final int cookie = MtcEngine.genCookie();
        // Type 0 uploads under the current uid from Mtc_UeGetUid, type 1 downloads from uri to
        // path, and type 2 cancels either an upload by path or a download by uri, depending on
        // send.
        if (fileDeal.type == 0) {
            // 上传文件
            result = MtcFs2.Mtc_Fs2Upload(cookie, MtcUe.Mtc_UeGetUid(), fileDeal.path, fileDeal.expireTime);
            // Upload and download return the native value as the third JCResult field and count as
            // success unless it equals ZINVALIDID. Cancel results fall through to the ZOK test at
            // the end.
            return new JCResult(result != MtcConstants.ZINVALIDID, cookie, result);
        } else if (fileDeal.type == 1) {
            // 下载文件
            result = MtcFs2.Mtc_Fs2Download(cookie, fileDeal.uri, fileDeal.path, 0L);
            return new JCResult(result != MtcConstants.ZINVALIDID, cookie, result);
        } else if (fileDeal.type == 2) {
            // 取消上传下载
            if (fileDeal.send) {
                result = MtcFs2.Mtc_Fs2CancelUpload(cookie, fileDeal.path);
            } else {
                result = MtcFs2.Mtc_Fs2CancelDownload(cookie, fileDeal.uri);
            }
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult fetchGroup(JCImParam.GroupFetch groupFetchParms) {
        final int cookie = MtcEngine.genCookie();
        // The refresh is sent even when groupId is empty. Only a named group whose refresh
        // returned ZOK is recorded, as a type 0 wrap operation under the cookie, so its reply can
        // later be routed through dealWrapOperation.
        int result = MtcGroup.Mtc_GroupRefresh(cookie, groupFetchParms.groupId, groupFetchParms.updateTime);
        if (!TextUtils.isEmpty(groupFetchParms.groupId) && result == MtcConstants.ZOK) {
            MtcWrapOperation wrapOperation = new MtcWrapOperation();
            wrapOperation.groupFetchParms = groupFetchParms;
            wrapOperation.cookie = cookie;
            wrapOperation.type = 0;
            addWrapOperation(cookie, wrapOperation);
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult createGroup(JCImParam.GroupCreate groupCreate) {
        int result = MtcConstants.ZFAILED;
        final int cookie = MtcEngine.genCookie();
        try {
            JSONObject optionsJsonObject = new JSONObject();
            // Every new group starts with PropertyControl 1 and Permission 2. Entries from
            // customProperties are put afterwards, so a custom key with either name overrides the
            // default.
            optionsJsonObject.put("PropertyControl", 1);
            optionsJsonObject.put("Permission", 2);
            if (groupCreate.customProperties != null) {
                for (Map.Entry<String, Object> entry : groupCreate.customProperties.entrySet()) {
                    optionsJsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            final JSONArray relationsJsonArray = new JSONArray();
            // Each member is identified by uid when present, and otherwise by the URI built from
            // userId. Member type and display name are written as given.
            for (JCImParam.GroupCreateMember groupcreateMember : groupCreate.members) {
                final JSONObject relationJsonObject = new JSONObject();
                if (!TextUtils.isEmpty(groupcreateMember.uid)) {
                    relationJsonObject.put("UserUri", groupcreateMember.uid);
                } else {
                    relationJsonObject.put("UserUri", MtcEngine.userIdToUserUri(groupcreateMember.userId));
                }
                relationJsonObject.put("RelationType", groupcreateMember.memberType);
                relationJsonObject.put("DisplayName", groupcreateMember.displayName);
                relationsJsonArray.put(relationJsonObject);
            }
            result = MtcGroup.Mtc_GroupCreate(cookie, groupCreate.type, groupCreate.groupName, optionsJsonObject.toString(), relationsJsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult updateGroup(JCImParam.GroupUpdate groupUpdate) {
        int result = MtcConstants.ZFAILED;
        final int cookie = MtcEngine.genCookie();
        try {
            JSONObject propertyjsonObject = new JSONObject();
            // Only a non-empty name is sent, as Name. Custom properties are put after it, so a
            // custom Name entry replaces it. An update with neither a name nor custom properties
            // sends an empty JSON object.
            if (!TextUtils.isEmpty(groupUpdate.groupName)) {
                propertyjsonObject.put("Name", groupUpdate.groupName);
            }
            if (groupUpdate.customProperties != null) {
                for (Map.Entry<String, Object> entry : groupUpdate.customProperties.entrySet()) {
                    propertyjsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            result = MtcGroup.Mtc_GroupSetProperties(cookie, groupUpdate.groupId, propertyjsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult dissolveGroup(JCImParam.GroupDissolve groupDissolve) {
        final int cookie = MtcEngine.genCookie();
        boolean result = MtcGroup.Mtc_GroupRemove(cookie, groupDissolve.groupId) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult leaveGroup(JCImParam.GroupLeave groupLeave) {
        final int cookie = MtcEngine.genCookie();
        int result;
        // A non-empty uid is used directly; otherwise the URI is built from userId, so either
        // identifier can name the member who leaves.
        if (!TextUtils.isEmpty(groupLeave.uid)) {
            result = MtcGroup.Mtc_GroupRemoveRelation(cookie, groupLeave.groupId, groupLeave.uid);
        } else {
            String userUri = MtcEngine.userIdToUserUri(groupLeave.userId);
            result = MtcGroup.Mtc_GroupRemoveRelation(cookie, groupLeave.groupId, userUri);
        }
        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult dealGroupMembers(JCImParam.GroupDealMembers groupDealMembers) {
        int result = MtcConstants.ZFAILED;
        final int cookie = MtcEngine.genCookie();
        try {
            final JSONArray addJsonArray = new JSONArray();
            final JSONArray updateJsonArray = new JSONArray();
            final JSONArray removeJsonArray = new JSONArray();

            // Sorts each member into one of three lists by dealType: 1 removes, 0 adds, and any
            // other value updates. Removals carry only the identifier string. Adds and updates
            // carry a relation object that leaves out a negative memberType or an empty
            // displayName, so an update can change a single field.
            for (JCImParam.GroupDealMember groupDealMember : groupDealMembers.dealMembers) {
                // dealType 1: remove, 0: add, otherwise update
                if (groupDealMember.dealType == 1) {
                    if (!TextUtils.isEmpty(groupDealMember.uid)) {
                        removeJsonArray.put(groupDealMember.uid);
                    } else {
                        removeJsonArray.put(MtcEngine.userIdToUserUri(groupDealMember.userId));
                    }
                } else {
                    final JSONObject relationJsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(groupDealMember.uid)) {
                        relationJsonObject.put("UserUri", groupDealMember.uid);
                    } else {
                        relationJsonObject.put("UserUri", MtcEngine.userIdToUserUri(groupDealMember.userId));
                    }
                    if (groupDealMember.memberType >= 0) {
                        relationJsonObject.put("RelationType", groupDealMember.memberType);
                    }
                    if (!TextUtils.isEmpty(groupDealMember.displayName)) {
                        relationJsonObject.put("DisplayName", groupDealMember.displayName);
                    }
                    if (groupDealMember.dealType == 0) {
                        addJsonArray.put(relationJsonObject);
                    } else {
                        updateJsonArray.put(relationJsonObject);
                    }
                }
            }

            // All three lists are always sent, empty or not, in a single Mtc_GroupSetRelations
            // request.
            final JSONObject relationJsonObject = new JSONObject();
            relationJsonObject.put("ListToAdd", addJsonArray);
            relationJsonObject.put("ListToRemove", removeJsonArray);
            relationJsonObject.put("ListToUpdate", updateJsonArray);

            result = MtcGroup.Mtc_GroupSetRelations(cookie, groupDealMembers.groupId, relationJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(result == MtcConstants.ZOK, cookie, 0);
    }

    JCResult inviteGroupMember(JCImParam.GroupInvite groupInvite) {
        final int cookie = MtcEngine.genCookie();
        // memberUid is passed as given, with no URI conversion, and an empty or null info is sent
        // as an empty string.
        boolean result = MtcGroup.Mtc_GroupInviteRelation(cookie,
                groupInvite.groupId,
                groupInvite.memberUid,
                groupInvite.memberType,
                TextUtils.isEmpty(groupInvite.info) ? "" : groupInvite.info) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult updateGroupComment(JCImParam.GroupComment groupComment) {
        final int cookie = MtcEngine.genCookie();
        // An empty nickname or tag is sent as an empty string, and the last argument is always
        // empty.
        boolean result = MtcGroup.Mtc_GroupUpdateIndividualRelation(cookie,
                groupComment.groupId,
                !TextUtils.isEmpty(groupComment.nickName) ? groupComment.nickName : "",
                !TextUtils.isEmpty(groupComment.tag) ? groupComment.tag : "",
                "") == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult setGroupDnd(JCImParam.GroupDnd groupDnd) {
        final int cookie = MtcEngine.genCookie();
        // As with contacts, dnd is inverted into the push flag, so dnd true turns group IM push
        // off.
        boolean result = MtcGroup.Mtc_GroupImPush(cookie, groupDnd.groupId, !groupDnd.dnd) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    /**
     * Looks up the operation recorded for this cookie and returns it only when its deal method
     * accepts the reply; an unknown cookie or a declined reply yields null. Either way, the entry
     * stays in the map until removeWrapOperation is called for the cookie.
     */
    synchronized MtcWrapOperation dealWrapOperation(String jsonString, int cookie, String info) {
        MtcWrapOperation wrapOperation = mWrapOperationMap.get(cookie);
        if (wrapOperation != null && wrapOperation.deal(cookie, jsonString, info)) {
            return wrapOperation;
        }
        return null;
    }

    synchronized void removeWrapOperation(int cookie) {
        mWrapOperationMap.remove(cookie);
    }

    void addWrapOperation(int cookie, MtcWrapOperation information) {
        mWrapOperationMap.put(cookie, information);
    }


    @Override
    public void beforeCliStart() {

    }

    @Override
    public void afterCliStart() {
        MtcImDb.Mtc_ImDbSetAutoRecv(false);
    }
}
