/*
 * Implements JCCall by keeping one JCCallItem per live call, at most MAX_CALL_NUM of them. Two
 * sides drive it. App requests (call, answer, term, mute, video) go through MtcCallEngine and then
 * update the item. Engine notifications arriving in onNotify move items through pending,
 * connecting and talking, and then remove them. Each change is posted to JCClientThreadImpl for
 * the registered callbacks, so they run after this code returns and see the item as it is at that
 * point. Audio on the shared media device starts when a call starts talking and stops when the
 * list becomes empty. term only asks the engine; the item leaves the list when the termination
 * notification arrives.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCallConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener {

    /**
     * One call at a time: call() refuses a second one, and dealIncoming ends a second incoming
     * call as busy.
     */
    private static final int MAX_CALL_NUM = 1;

    /**
     * Copy-on-write lists let the loops here iterate over a snapshot while other code adds or
     * removes entries, without a ConcurrentModificationException.
     */
    private final List<JCCallCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final List<JCCallItem> mCallItems = new CopyOnWriteArrayList<>();
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;
    /**
     * Defaults to 640x360 at 24 fps and 600 kbps. It is replaced only by updateMediaConfig and is
     * read only for the log line in call().
     */
    private MediaConfig mMediaConfig = MediaConfig.generateByMode(MediaConfig.MODE_360P);

    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        // All three arguments are required. The exception escapes from JCCall.create before sCall
        // is set.
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCMediaDevice cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }
        mClient = client;
        mMediaDevice = mediaDevice;
        mCallbacks.add(callback);
        // Registering here is what routes engine notifications into onNotify; destroyObj
        // unregisters.
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        // term only sends requests. The list and the callbacks are cleared right after, so removal
        // notifications that arrive later find no item, and onCallItemRemove is not delivered for
        // these calls.
        for (JCCallItem item : mCallItems) {
            term(item, REASON_NONE, "destroy");
        }
        mCallItems.clear();
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    @Override
    public boolean call(String userId, boolean video, CallParam callParam) {
        // Checks in order: logged in, id not empty, not the caller's own id, room for a call. Each
        // failure logs and returns false without contacting the engine.
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "call failed, not logged in");
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "call failed, userId cannot be empty");
            return false;
        }
        if (TextUtils.equals(userId, mClient.getUserId())) {
            JCLog.error(TAG, "call failed, cannot call yourself");
            return false;
        }
        if (mCallItems.size() >= MAX_CALL_NUM) {
            JCLog.error(TAG, "call failed, over the limit of %d calls", MAX_CALL_NUM);
            return false;
        }

        JCCallParam.Call param = new JCCallParam.Call();
        param.userId = userId;
        param.video = video;
        // The name the callee sees falls back to the user id when no display name is set.
        param.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId() : mClient.getDisplayName();
        param.extraParam = callParam != null ? callParam.extraParam : null;
        param.ticket = callParam != null ? callParam.ticket : null;
        // result.cookie becomes the local callId that matches later notifications, and result.info
        // becomes the render id.
        JCResult result = MtcCallEngine.getInstance().call(param);
        if (!result.succ) {
            JCLog.error(TAG, "call %s failed", userId);
            return false;
        }

        JCCallItem item = new JCCallItem(mMediaDevice);
        item.callId = result.cookie;
        item.renderId = result.info;
        item.direction = DIRECTION_OUT;
        item.state = STATE_PENDING;
        item.userId = userId;
        // An outgoing item shows the callee's user id as its name.
        item.displayName = userId;
        item.video = video;
        // An outgoing video call sends this side's video from the start.
        item.uploadVideoStreamSelf = video;
        item.extraParam = param.extraParam;
        item.ticket = param.ticket;
        // Wall-clock time at creation. talkingBeginTime is set later, in dealTalking.
        item.beginTime = System.currentTimeMillis();
        mCallItems.add(item);
        JCLog.info(TAG, "call %s, video:%b, media config %s", userId, video, mMediaConfig);
        notifyAdd(item);
        return true;
    }

    @Override
    public boolean answer(JCCallItem item, boolean video) {
        if (item == null || !mCallItems.contains(item)) {
            JCLog.error(TAG, "answer failed, no such call");
            return false;
        }
        // Only an incoming call that is still ringing can be answered.
        if (item.direction != DIRECTION_IN || item.state != STATE_PENDING) {
            JCLog.error(TAG, "answer failed, direction:%d state:%d", item.direction, item.state);
            return false;
        }
        JCCallParam.Answer param = new JCCallParam.Answer();
        param.callId = item.callId;
        // Video needs both the request and a video call. Answering an audio call with video=true
        // gives audio only.
        param.video = video && item.video;
        if (!MtcCallEngine.getInstance().answer(param).succ) {
            JCLog.error(TAG, "answer failed");
            return false;
        }
        item.video = param.video;
        item.uploadVideoStreamSelf = param.video;
        // Set locally, so the later CALL_CONNECTING notification does not notify again, because of
        // its state < STATE_CONNECTING guard.
        item.state = STATE_CONNECTING;
        notifyUpdate(item);
        return true;
    }

    @Override
    public boolean term(JCCallItem item, int reason, String description) {
        if (item == null || !mCallItems.contains(item)) {
            JCLog.error(TAG, "term failed, no such call");
            return false;
        }
        JCCallParam.Term param = new JCCallParam.Term();
        param.callId = item.callId;
        // Only BUSY, DECLINE and TIMEOUT map to their own codes. Every other reason ends the call
        // as normal.
        param.reason = translateToMtc(reason);
        param.desc = description == null ? "" : description;
        if (!MtcCallEngine.getInstance().term(param).succ) {
            JCLog.error(TAG, "term failed");
            return false;
        }
        // The item stays listed until CALL_DIDTERM arrives. This flag makes that notification
        // report REASON_TERM_BY_SELF.
        item.termBySelf = true;
        return true;
    }

    @Override
    public boolean mute(JCCallItem item) {
        if (item == null || !mCallItems.contains(item)) {
            return false;
        }
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = item.callId;
        param.type = JCCallParam.CallMedia.MIC_MUTE;
        // Toggles: enable true means the microphone becomes muted, and item.mute takes that value
        // on success.
        param.enable = !item.mute;
        if (!MtcCallEngine.getInstance().callMedia(param).succ) {
            return false;
        }
        item.mute = param.enable;
        notifyUpdate(item);
        return true;
    }

    @Override
    public boolean enableUploadVideoStream(JCCallItem item) {
        // An audio-only call has no video to toggle.
        if (item == null || !mCallItems.contains(item) || !item.video) {
            return false;
        }
        JCCallParam.CallMedia param = new JCCallParam.CallMedia();
        param.callId = item.callId;
        param.type = JCCallParam.CallMedia.VIDEO_SEND;
        param.enable = !item.uploadVideoStreamSelf;
        if (!MtcCallEngine.getInstance().callMedia(param).succ) {
            return false;
        }
        item.uploadVideoStreamSelf = param.enable;
        notifyUpdate(item);
        return true;
    }

    @Override
    public boolean updateMediaConfig(MediaConfig mediaConfig) {
        if (mediaConfig == null) {
            return false;
        }
        // Kept by reference, without validation.
        mMediaConfig = mediaConfig;
        return true;
    }

    @Override
    public JCCallItem getActiveCallItem() {
        // A talking call is preferred. Otherwise the first item, ringing or connecting, is
        // returned; null when there are no calls.
        for (JCCallItem item : mCallItems) {
            if (item.state == STATE_TALKING) {
                return item;
            }
        }
        return mCallItems.isEmpty() ? null : mCallItems.get(0);
    }

    @Override
    public List<JCCallItem> getCallItems() {
        // A copy, so callers cannot change the internal list.
        return new ArrayList<>(mCallItems);
    }

    @Override
    void addCallback(JCCallCallback callback) {
        // Null and duplicate callbacks are ignored, so each event reaches a callback once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        // Notifications that are not for calls are dropped before parsing.
        if (!JCCallNotify.canDeal(name)) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        // Parsed by name into one type-specific part. Each case reads only the part that matches
        // call.type.
        JCCallNotify.Call call = new JCCallNotify().new Call(name, info);
        JCCallItem item;
        switch (call.type) {
            case JCCallNotify.CALL_INCOMING:
                dealIncoming(call.incoming);
                break;
            case JCCallNotify.CALL_TRYING:
                item = getItem(call.trying.callId);
                if (item != null) {
                    // An outgoing call learns its server id here; an incoming call gets it in
                    // dealIncoming.
                    item.serverCallId = call.trying.serverCallId;
                }
                break;
            case JCCallNotify.CALL_CONNECTING:
                item = getItem(call.connecting.callId);
                // Keeps the state from going back. An item already TALKING (3) stays as it is.
                if (item != null && item.state < STATE_CONNECTING) {
                    item.state = STATE_CONNECTING;
                    notifyUpdate(item);
                }
                break;
            case JCCallNotify.CALL_TALKING:
                item = getItem(call.talking.callId);
                if (item != null) {
                    dealTalking(item);
                }
                break;
            case JCCallNotify.CALL_DIDTERM:
                item = getItem(call.didTerm.callId);
                if (item != null) {
                    // When this side called term, the reason is REASON_TERM_BY_SELF; otherwise the
                    // engine's status code is translated.
                    int reason = item.termBySelf ? REASON_TERM_BY_SELF : translateFromMtc(call.didTerm.statusCode);
                    dealRemove(item, item.state == STATE_TALKING ? STATE_OK : STATE_CANCEL, reason, "");
                }
                break;
            case JCCallNotify.CALL_TERMED:
                item = getItem(call.termed.callId);
                if (item != null) {
                    int state;
                    // The other side ended the call: after talking this gives OK, a ringing
                    // incoming call is MISSED, and an outgoing call is CANCELED.
                    if (item.state == STATE_TALKING) {
                        state = STATE_OK;
                    } else if (item.direction == DIRECTION_IN) {
                        state = STATE_MISSED;
                    } else {
                        state = STATE_CANCELED;
                    }
                    dealRemove(item, state, translateFromMtc(call.termed.statusCode), call.termed.desc);
                }
                break;
            case JCCallNotify.CALL_MESSAGE:
                item = getItem(call.message.callId);
                if (item != null) {
                    notifyMessage(call.message.type, call.message.content, item);
                }
                break;
            case JCCallNotify.CALL_OTHER_VIDEO_STATUS:
                item = getItem(call.otherVideoStatus.callId);
                if (item != null) {
                    // The other side's video counts only in a video call, and any status other
                    // than OFF counts as on.
                    item.uploadVideoStreamOther = item.video
                            && call.otherVideoStatus.status != MtcCallConstants.MTC_CALL_VIDEO_STATUS_OFF;
                    notifyUpdate(item);
                }
                break;
            default:
                break;
        }
    }

    private void dealIncoming(JCCallNotify.Call.Incoming incoming) {
        JCCallItem item = new JCCallItem(mMediaDevice);
        item.callId = incoming.callId;
        item.renderId = incoming.renderId;
        item.serverCallId = incoming.serverCallId;
        item.direction = DIRECTION_IN;
        item.state = STATE_PENDING;
        item.userId = incoming.userId;
        item.displayName = incoming.displayName;
        item.video = incoming.video;
        item.extraParam = incoming.extraParam;
        item.ticket = incoming.ticket;
        item.beginTime = System.currentTimeMillis();
        // The item is built first only so the log can name the caller. A refused call is never
        // listed or notified, and the result of the busy term is ignored.
        if (mCallItems.size() >= MAX_CALL_NUM) {
            JCLog.error(TAG, "call from %s refused, over the limit of %d calls", item.userId, MAX_CALL_NUM);
            JCCallParam.Term param = new JCCallParam.Term();
            param.callId = item.callId;
            param.reason = MtcCallConstants.MTC_CALL_TERM_BUSY;
            param.desc = "busy";
            MtcCallEngine.getInstance().term(param);
            return;
        }
        mCallItems.add(item);
        notifyAdd(item);
    }

    private void dealTalking(JCCallItem item) {
        item.state = STATE_TALKING;
        // Wall-clock start, kept apart from beginTime so that talk time can be measured.
        item.talkingBeginTime = System.currentTimeMillis();
        // Assumes the other side sends video once talking starts; CALL_OTHER_VIDEO_STATUS corrects
        // this later.
        item.uploadVideoStreamOther = item.video;
        if (item.video) {
            JCCallParam.CallMedia camera = new JCCallParam.CallMedia();
            camera.callId = item.callId;
            camera.type = JCCallParam.CallMedia.CAMERA;
            camera.enable = true;
            // Turns on the camera currently chosen on the media device.
            camera.optionalValue = mMediaDevice.getCamera();
            MtcCallEngine.getInstance().callMedia(camera);
        }
        // Audio starts for every call that reaches talking, told whether the call has video.
        mMediaDevice.startAudio(item.video);
        notifyUpdate(item);
    }

    private void dealRemove(JCCallItem item, int state, int reason, String description) {
        // Removed first, so the isEmpty check below already excludes this call.
        mCallItems.remove(item);
        item.state = state;
        item.reason = reason;
        item.description = description;
        if (mCallItems.isEmpty()) {
            // Audio stops only when no call is left.
            mMediaDevice.stopAudio();
        }
        notifyRemove(item, reason, description);
    }

    private JCCallItem getItem(long callId) {
        for (JCCallItem item : mCallItems) {
            // Matches on the local callId (the engine cookie), not on serverCallId.
            if (item.callId == callId) {
                return item;
            }
        }
        return null;
    }

    private void notifyAdd(final JCCallItem item) {
        // Posted, so the callbacks run on the client thread after the caller has finished its
        // changes.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onCallItemAdd %s", item);
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemAdd(item);
                }
            }
        });
    }

    private void notifyUpdate(final JCCallItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onCallItemUpdate %s", item);
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemUpdate(item);
                }
            }
        });
    }

    private void notifyRemove(final JCCallItem item, final int reason, final String description) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onCallItemRemove %s reason:%d", item, reason);
                for (JCCallCallback callback : mCallbacks) {
                    callback.onCallItemRemove(item, reason, description);
                }
            }
        });
    }

    private void notifyMessage(final String type, final String content, final JCCallItem item) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (JCCallCallback callback : mCallbacks) {
                    callback.onMessageReceive(type, content, item);
                }
            }
        });
    }

    private static int translateToMtc(int reason) {
        switch (reason) {
            case REASON_BUSY:
                return MtcCallConstants.MTC_CALL_TERM_BUSY;
            case REASON_DECLINE:
                return MtcCallConstants.MTC_CALL_TERM_DECLINE;
            case REASON_TIMEOUT:
                return MtcCallConstants.MTC_CALL_TERM_TIMEOUT;
            // REASON_NONE and any unlisted reason end the call as normal.
            default:
                return MtcCallConstants.MTC_CALL_TERM_NORMAL;
        }
    }

    private static int translateFromMtc(int statusCode) {
        switch (statusCode) {
            case MtcCallConstants.MTC_CALL_TERM_NORMAL:
                return REASON_NONE;
            case MtcCallConstants.MTC_CALL_TERM_DECLINE:
                return REASON_DECLINE;
            case MtcCallConstants.MTC_CALL_TERM_BUSY:
                return REASON_BUSY;
            case MtcCallConstants.MTC_CALL_TERM_NOT_FOUND:
                return REASON_NOT_FOUND;
            case MtcCallConstants.MTC_CALL_TERM_OFFLINE:
                return REASON_USER_OFFLINE;
            case MtcCallConstants.MTC_CALL_TERM_TIMEOUT:
                return REASON_TIMEOUT;
            case MtcCallConstants.MTC_CALL_TERM_NETWORK:
                return REASON_NETWORK;
            default:
                // Unknown engine codes become REASON_OTHER (100).
                return REASON_OTHER;
        }
    }
}
