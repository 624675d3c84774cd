/*
 * Translates the SDK's media-channel requests into calls on the lemon conference and gateway APIs,
 * and returns each outcome as a JCResult. A single instance, created lazily through the holder
 * class, registers itself with MtcEngine as an init-notify listener so that beforeCliStart can
 * apply conference-database settings. Most request methods take a fresh cookie from
 * MtcEngine.genCookie, pack optional settings into a JSON string and call one native function.
 * They report success when the return code equals ZOK, except the joins, which compare with
 * ZMAXUINT and keep the returned value. A JSONException is caught locally and reported as failure,
 * except in confStatistics.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Base64;

import com.justalk.cloud.lemon.MtcConf;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcConfDb;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcSgw;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUserConstants;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ class MtcMediaChannelEngine implements MtcConstants, MtcConfConstants, MtcUserConstants,
        MtcEngine.MtcInitNotifyListener {

    private final AtomicInteger mCookie = new AtomicInteger(0);

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE on the first call to getInstance,
     * without explicit locking.
     */
    private static final class MtcMediaChannelEngineHolder {
        private static final MtcMediaChannelEngine INSTANCE = new MtcMediaChannelEngine();
    }

    /* package */ static MtcMediaChannelEngine getInstance() {
        return MtcMediaChannelEngineHolder.INSTANCE;
    }

    /**
     * Registering here attaches the listener once for each constructed instance; getInstance
     * always returns the same one.
     */
    public MtcMediaChannelEngine() {
        MtcEngine.getInstance().addMtcInitNotifyListener(this);
    }

    @Override
    public void beforeCliStart() {
        // Applies fixed conference-database options: statistics collection turned on and the MTU
        // size passed to the native layer.
        MtcConfDb.Mtc_ConfDbSetStsEnable(true);
        MtcConfDb.Mtc_ConfDbSetMtuSize(1236);
    }

    @Override
    public void afterCliStart() {

    }

    /* package */ JCResult queryConf(JCMediaChannelParam.ConfQuery param) {
        // The cookie goes back as the result's second value so a caller can match it against later
        // events that carry it; success only reflects the immediate return of Mtc_ConfQueryRoom.
        int cookie = MtcEngine.genCookie();
        boolean result = MtcConf.Mtc_ConfQueryRoom(0, param.channelId, cookie) == ZOK;
        return new JCResult(result, cookie, 0);
    }

    /* package */ JCResult joinConf(JCMediaChannelParam.ConfJoin param) {
        // State is a sum of flags: 3 as the base, plus 8 with local audio, plus 4 with local
        // video, plus customState. For example, audio and video on with customState 0 gives
        // 3+8+4=15, and audio off with video on gives 7. customState is added, not ORed, so
        // overlapping bits would carry.
        int state = 0;
        if (param.localAudio) {
            state = 3 + 8;
        } else {
            state = 3;
        }
        if (param.localVideo) {
            state += 4;
        }

        state += param.customState;
        
        try {
            int cookie = MtcEngine.genCookie();
            JSONObject data = new JSONObject();
            int ret;
            // URI mode joins by conference URI with only the state and display name; the other
            // branch joins a room by region and channel id with the full option set.
            if (param.joinUriMode) {
                data.put(MtcConfStateKey, state);
                data.put(MtcConfDisplayNameKey, param.displayName);
                // The role is 7 ORed with the custom role, so customRole cannot clear those three
                // low bits.
                ret = MtcConf.Mtc_ConfJoin(
                        param.channelId, cookie, param.password, 7 | param.customRole,
                        data.toString()
                );
            } else {
                data.put(MtcConfCapacityKey, param.capacity);
                if (!TextUtils.isEmpty(param.webCastingUri)) {
                    data.put(MtcConfWebCastingUriKey, param.webCastingUri);
                }
                if (!TextUtils.isEmpty(param.password)) {
                    data.put(MtcConfPasswordKey, param.password);
                }
                data.put(MtcConfQualityGradeKey, param.maxResolution);
                if (param.smoothMode) {
                    data.put(MtcConfSmoothModeKey, true);
                }
                // A value of -1 marks a heartbeat setting as unset, and the key is left out of the
                // JSON.
                if (param.heartbeatTime != -1) {
                    data.put(MtcConfHbTimeKey, param.heartbeatTime);
                }
                if (param.heartbeatTimeout != -1) {
                    data.put(MtcConfHbTimeoutKey, param.heartbeatTimeout);
                }
                data.put(MtcConfRoleKey, 7 | param.customRole);
                data.put(MtcConfFpsKey, param.frameRate);
                if (!TextUtils.isEmpty(param.customProperty)) {
                    // Base64.DEFAULT inserts line breaks and a trailing newline, whereas
                    // confUpdateCustomProperty encodes the same kind of value with NO_WRAP;
                    // getBytes uses the platform default charset.
                    data.put(MtcConfDataKey, Base64.encodeToString(param.customProperty.getBytes(), Base64.DEFAULT));
                }
                if (!TextUtils.isEmpty(param.resolutionInfo)) {
                    data.put(MtcConfResolutionInfoKey, param.resolutionInfo);
                }
                // A bitrate or image ratio of zero means unset and is omitted; the ratio is sent
                // as a string.
                if (param.defaultBitrate != 0) {
                    data.put(MtcConfDefaultBitrateKey, param.defaultBitrate);
                }
                if (param.imageRatio != 0) {
                    data.put(MtcConfImageRatioKey, String.valueOf(param.imageRatio));
                }
                data.put(MtcConfStateKey, state);
                ret = MtcConf.Mtc_ConfJoinRoom(param.regionId, param.channelId, cookie, param.displayName, true, data.toString());
            }

            // The join calls return an id rather than a status: ZMAXUINT signals failure, and any
            // other value is passed back as the result's value.
            if (ret != ZMAXUINT) {
                return new JCResult(true, ret);
            }
        } catch (JSONException e) {
            // A JSON error falls through to the failure result below.
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /* package */ JCResult joinConfEx(JCMediaChannelParam.ConfJoinEx param) {
        try {
            JSONObject data = new JSONObject();
            // Unlike joinConf, the state here is fixed at 3 whatever the local media settings, and
            // the cookie is not kept in the result.
            data.put(MtcConfStateKey, 3);
            data.put(MtcConfDisplayNameKey, param.displayName);
            int ret = MtcConf.Mtc_ConfJoin(
                    param.confUri,
                    MtcEngine.genCookie(),
                    param.password,
                    7 | param.role,
                    data.toString());
            if (ret != ZMAXUINT) {
                return new JCResult(true, ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /* package */ JCResult leaveConf(JCMediaChannelParam.ConfLeave param) {
        int ret = ZFAILED;
        // Type 0 leaves the conference and type 1 cancels a reservation; any other type keeps
        // ZFAILED and reports failure.
        if (param.type == 0) {
            ret = MtcConf.Mtc_ConfLeave(param.confId);
        } else if (param.type == 1) {
            ret = MtcConf.Mtc_ConfCancelReservation(0L, param.confId);
        }

        return new JCResult(ret == ZOK);
    }

    /* package */ JCResult sendConfMessage(JCMediaChannelParam.ConfMessage param) {
        int ret = ZFAILED;
        // Without a target user, content longer than 4096 characters is sent as bypass data
        // whatever its type, and shorter content goes to the conference with a null user URI.
        // Targeted messages never use the bypass path, whatever their length. Both content and
        // type must be non-null.
        if (TextUtils.isEmpty(param.toUserID)) {
            if (param.content.length() > 4096) {
                ret = MtcConf.Mtc_ConfSendBypassData(param.confId, param.type, param.content);
            } else {
                // The check looks for text together with its double quotes, as it would appear
                // inside a JSON-formatted type string; any other type is sent as typed data.
                if (param.type.contains("\"text\"")) {
                    ret = MtcConf.Mtc_ConfSendText(param.confId, null, param.content);
                } else {
                    ret = MtcConf.Mtc_ConfSendData(param.confId, null, param.type, param.content);
                }
            }
        } else {
            String userUri = MtcEngine.userIdToUserUri(param.toUserID);
            if (param.type.contains("\"text\"")) {
                ret = MtcConf.Mtc_ConfSendText(param.confId, userUri, param.content);
            } else {
                ret = MtcConf.Mtc_ConfSendData(param.confId, userUri, param.type, param.content);
            }
        }
        return new JCResult(ret == ZOK);
    }

    /* package */ JCResult confSendCmd(JCMediaChannelParam.ConfCommand param) {
        // Bare command names get the MtcConfCmd prefix, and the param object is modified in place:
        // "Foo" becomes "MtcConfCmdFoo", while any name already starting with Mtc is sent
        // unchanged.
        if (!param.name.startsWith("Mtc")) {
            param.name = "MtcConfCmd" + param.name;
        }
        boolean result = MtcConf.Mtc_ConfCommand(param.confId, param.name, param.param) == ZOK;
        return new JCResult(result);
    }

    /* package */ JCResult confMedia(JCMediaChannelParam.ConfMedia param) {
        // The method dispatches on param.type; an unmatched type, or a JSON error for type 3,
        // leaves ret at ZFALSE before the final comparison with ZOK.
        int ret = ZFALSE;
        // Types 2, 0 and 1 start or stop sending with media masks 3, 1 and 2 respectively.
        if (param.type == 2) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 3);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 3);
            }
        } else if (param.type == 0) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 1);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 1);
            }
        } else if (param.type == 1) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartSend(param.confId, 2);
            } else {
                ret = MtcConf.Mtc_ConfStopSend(param.confId, 2);
            }
        } else if (param.type == 5) {
            ret = MtcConf.Mtc_ConfSubscribeAudio(param.confId, param.on);
        } else if (param.type == 3) {
            // Requests one user's video at the given picture size and frame rate through the
            // request-video command.
            try {
                JSONObject data = new JSONObject();
                data.put(MtcConfUserUriKey, param.uri);
                data.put(MtcConfPictureSizeKey, param.pictureSize);
                data.put(MtcConfFrameRateKey, param.frameRate);
                ret = MtcConf.Mtc_ConfCommand(param.confId, MtcConfCmdRequestVideo, data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.type == 4) {
            ret = MtcConf.Mtc_ConfSetVideoCapture(param.confId, param.camera);
        } else if (param.type == 6) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfStartCdn(param.confId);
            } else {
                ret = MtcConf.Mtc_ConfStopCdn(param.confId);
            }
        } else if (param.type == 7) {
            if (param.on) {
                ret = MtcConf.Mtc_ConfCommand(param.confId, MtcConfCmdReplayStartRecord, param.recordParam);
            } else {
                ret = MtcConf.Mtc_ConfCommand(param.confId, MtcConfCmdReplayStopRecord, param.recordParam);
            }
        } else if (param.type == 8) {
            if (param.on) {
                // The screen user is set only after screen capture succeeds; if capture fails, its
                // code is what gets reported. A bitrate, frame rate or resolution of zero is left
                // out, and when all three are zero the options argument is null rather than an
                // empty object.
                ret = MtcConf.Mtc_ConfSetScreenCapture(param.confId, param.camera);
                if (ret == ZOK) {
                    JSONObject data = new JSONObject();
                    try {
                        if (param.screenShareBitrate != 0) {
                            data.put(MtcConfScreenVideoBitrateKey, param.screenShareBitrate);
                        }

                        if (param.screenShareFrameRate != 0) {
                            data.put(MtcConfScreenVideoFramerateKey, param.screenShareFrameRate);
                        }

                        if (param.screenShareResolution != 0) {
                            data.put(MtcConfScreenVideoSizeKey, param.screenShareResolution);
                        }

                        if (data.length() == 0) {
                            ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, MtcUe.Mtc_UeGetUri(), null);
                        } else {
                            ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, MtcUe.Mtc_UeGetUri(), data.toString());
                        }
                     } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Turning sharing off clears the screen user and leaves the capture setting
                // untouched.
                ret = MtcConf.Mtc_ConfSetScreenUser(param.confId, null, null);
            }
        } else if (param.type == 9) {
            ret = MtcConf.Mtc_ConfSetAdaptiveAspect(param.confId, param.on, param.ratio);
        } else if (param.type == 10) {
            // Subscribes or unsubscribes the audio of one user, identified by converting the user
            // id to a URI.
            ret = MtcConf.Mtc_ConfSubscribeUserAudio(param.confId, MtcEngine.userIdToUserUri(param.userId), param.on);
        }

        return new JCResult(ret == ZOK);
    }

    /* package */ JCResult confStatistics(JCMediaChannelParam.ConfStatistics param) {
        try {
            JSONObject data = new JSONObject();
            // Empty or null statistics are stored as empty strings, so each of the three keys is
            // always present.
            String statistics = MtcConf.Mtc_ConfGetStatistics(param.confId, MtcConfStsConfig, null);
            data.put("Config", TextUtils.isEmpty(statistics) ? "" : statistics);

            statistics = MtcConf.Mtc_ConfGetStatistics(param.confId, MtcConfStsNetwork, null);
            data.put("Network", TextUtils.isEmpty(statistics) ? "" : statistics);

            statistics = MtcConf.Mtc_ConfGetStatistics(param.confId, MtcConfStsTransport, null);
            data.put("Transport", TextUtils.isEmpty(statistics) ? "" : statistics);

            JSONArray array = new JSONArray();
            // Participants with no statistics are skipped; each kept entry is a one-key object
            // that maps the user id to its statistics string, for example [{"u1":"..."}].
            for (String userId : param.parts) {
                statistics = MtcConf.Mtc_ConfGetStatistics(param.confId, MtcConfStsParticipant, MtcEngine.userIdToUserUri(userId));
                if (!TextUtils.isEmpty(statistics)) {
                    JSONObject tmp = new JSONObject();
                    tmp.put(userId, statistics);
                    array.put(tmp);
                }
            }
            data.put("Participants", array);
            return new JCResult(true, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Even after a JSON error the result reports success, with an empty string as data.
        return new JCResult(true, "");
    }

    /* package */ JCResult confUpdateCustomProperty(JCMediaChannelParam.ConfCustomProperty param) {
        // NO_WRAP gives a single-line Base64 value, unlike the DEFAULT encoding used in joinConf.
        boolean result = MtcConf.Mtc_ConfSetProp(
                param.confId, MtcConfDataKey, Base64.encodeToString(param.customProperty.getBytes(), Base64.NO_WRAP)
        ) == ZOK;
        return new JCResult(result, 0, 0);
    }

    /* package */ JCResult confInviteSipUser(JCMediaChannelParam.ConfInviteSipUser param) {
        // Empty optional fields are sent as null, and the channel number is passed as its decimal
        // string; the cookie is returned with the result.
        int cookie = MtcEngine.genCookie();
        boolean result = MtcSgw.Mtc_SgwDeliSipInviteX(
                cookie,
                String.valueOf(param.channelNumber),
                param.password,
                param.userId,
                TextUtils.isEmpty(param.callerNum) ? null : param.callerNum,
                TextUtils.isEmpty(param.coreNetId) ? null : param.coreNetId,
                TextUtils.isEmpty(param.param) ? null : param.param
        ) == ZOK;
        return new JCResult(result, cookie, 0);
    }

    /* package */ JCResult confSetAdaptiveAspect(JCMediaChannelParam.ConfSetAdaptiveAspect param) {
        int ret = MtcConf.Mtc_ConfSetAdaptiveAspect(param.confId, true, param.ratio);
        return new JCResult(ret == ZOK);
    }

    /* package */ JCResult confSetRole(JCMediaChannelParam.ConfSetRole param) {
        // The custom bits are merged into both the mask and the value with OR; for example,
        // maskRole 0x1 and maskCustomRole 0x10 give a mask of 0x11.
        boolean result = MtcConf.Mtc_ConfSetRole(
                param.confId, MtcEngine.userIdToUserUri(param.userId), param.maskRole | param.maskCustomRole, param.role | param.customRole
        ) == ZOK;
        return new JCResult(result);
    }

    /* package */ JCResult confSetState(JCMediaChannelParam.ConfSetState param) {
        // Built the same way as confSetRole: the state and custom state are ORed into one mask and
        // one value.
        boolean result = MtcConf.Mtc_ConfSetState(
                param.confId, MtcEngine.userIdToUserUri(param.userId), param.maskState | param.maskCustomState, param.state | param.customState
        ) == ZOK;
        return new JCResult(result);
    }

    /* package */ JCResult confKick(JCMediaChannelParam.ConfKick param) {
        // The user is addressed by the URI derived from the user id; success only reflects the
        // immediate return code.
        boolean result = MtcConf.Mtc_ConfKickUser(param.confId, MtcEngine.userIdToUserUri(param.userId)) == ZOK;
        return new JCResult(result);
    }


}
