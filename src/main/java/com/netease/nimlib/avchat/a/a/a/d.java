/*
 * Routes audio and video signalling packets by the command id from packet.q() to one private
 * overload per packet class. Handlers build a c_2 call description and pass it with the packet to
 * the inherited two-argument a, post an event through com.netease.nimlib.avchat.b.a.a, or both.
 * Several also create or update an avchat.i call record and save it through avchat.e. Outgoing and
 * incoming calls create their record in the Missed state, while the acknowledgement and hang-up
 * handlers only change a record returned by avchat.d.b and stop when it returns null.
 */
package com.netease.nimlib.avchat.a.a.a;

import com.netease.nimlib.avchat.a.c.a.e;
import com.netease.nimlib.avchat.a.c.a.f;
import com.netease.nimlib.avchat.a.c.a.g;
import com.netease.nimlib.avchat.a.c.a.h;
import com.netease.nimlib.avchat.a.c.a.i;
import com.netease.nimlib.avchat.a.c.a.l;
import com.netease.nimlib.avchat.a.c.a.o;
import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.c_2;
import com.netease.nimlib.c.b.i_2;
import com.netease.nimlib.c.d.a_2;
import com.netease.nimlib.c.f_2;
import com.netease.nimlib.q.u;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频响应处理
 */
public class d extends i_2 {

    @Override
    public void a(a_2 packet) {
        // Ids 4, 6, 8 and 10 all reach the d-type handler, which forwards no call info, and any
        // other id is ignored. Each cast must match the packet's real class, or a
        // ClassCastException is thrown.
        int cmd = packet.q();
        switch (cmd) {
            case 1: {
                // 音视频呼叫推送
                a((o) packet);
                break;
            }
            case 2: {
                // 收到来电通知
                a((com.netease.nimlib.avchat.a.c.a.b) packet);
                break;
            }
            case 3: {
                a((i) packet);
                break;
            }
            case 5: {
                // 被叫方响应
                a((com.netease.nimlib.avchat.a.c.a.c) packet);
                break;
            }
            case 4:
            case 10: {
                a((com.netease.nimlib.avchat.a.c.a.d) packet);
                break;
            }
            case 7: {
                // 挂断通知
                a((g) packet);
                break;
            }
            case 9: {
                // 客户端控制
                a((e) packet);
                break;
            }
            case 6:
            case 8: {
                a((com.netease.nimlib.avchat.a.c.a.d) packet);
                break;
            }
            case 12: {
                // 被叫方在线端响应
                a((l) packet);
                break;
            }
            case 13: {
                a((f) packet);
                break;
            }
            case 14: {
                a((h) packet);
                break;
            }
            case 15: {
                a((com.netease.nimlib.avchat.a.c.a.a) packet);
                break;
            }
            default:
                break;
        }
    }

    private void a(com.netease.nimlib.avchat.a.c.a.a message) {
        com.netease.nimlib.avchat.b.a.a(message.a());
    }

    /**
     * Wraps packet.a() in a b_2 and forwards it with the packet.
     */
    private void a(f packet) {
        b_2 info = new b_2();
        info.a(packet.a());
        a(packet, info);
    }

    private void a(h packet) {
        com.netease.nimlib.avchat.a.b.a.e response = (com.netease.nimlib.avchat.a.b.a.e) b(packet);
        c_2 callInfo = null;
        // Call info is built only when packet.n() holds and response.e() is false; otherwise null
        // is forwarded with the packet.
        if (packet.n() && !response.e()) {
            callInfo = new c_2();
            callInfo.b(packet.a());
            // The value is read from packet.c() under the key com.netease.nimlib.c_2.l(); if get
            // returns null, the unboxing throws NullPointerException.
            callInfo.c(((Long) packet.c().get(com.netease.nimlib.c_2.l())).longValue());
            callInfo.a(packet.b());
            callInfo.c(packet.d());
            callInfo.a(packet.c());
            callInfo.b(packet.e());
            callInfo.c(packet.d());
            callInfo.e(packet.f());
            callInfo.a(false);
            callInfo.b(true);
        }
        a(packet, callInfo);
    }

    private void a(l packet) {
        // The event type is agree or reject, chosen by packet.d(), and it is posted even if no
        // record is found below.
        com.netease.nimlib.avchat.b.a.a(new AVChatOnlineAckEvent(packet.d()
                ? AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE : AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT,
                new c_2(packet.b(), null, AVChatType.typeOfValue(packet.c()), packet.a()), packet.e()));
        com.netease.nimlib.avchat.i avChatData = com.netease.nimlib.avchat.d.b(packet.b());
        if (avChatData == null) {
            return;
        }
        if (packet.d()) {
            avChatData.a(AVChatRecordState.Success);
            avChatData.d(u.a());
        } else {
            avChatData.a(AVChatRecordState.Rejected);
        }
        // The flag is true only for a Rejected record.
        com.netease.nimlib.avchat.e.a(avChatData, avChatData.getState() == AVChatRecordState.Rejected);
    }

    private void a(c_2 callInfo) {
        // The one caller is the incoming-call handler, which always passes a freshly built c_2.
        if (callInfo == null) {
            com.netease.nimlib.k.b_2.e("AVChatResponseHandler", "receive a incoming call but info is null");
            return;
        }
        com.netease.nimlib.avchat.g.a.a.a(callInfo);
    }

    /**
     * 音视频呼叫推送
     *
     * @param packet
     */
    private void a(o packet) {
        com.netease.nimlib.avchat.a.b.a.i config = (com.netease.nimlib.avchat.a.b.a.i) b(packet);
        com.netease.nimlib.avchat.i avChatData = new com.netease.nimlib.avchat.i();
        // The record starts as Missed, timestamped with u.a().
        avChatData.a(AVChatType.typeOfValue(config.e()));
        List<String> accounts = new ArrayList<>();
        // The own account c_2.l() comes first, followed by the accounts from config.d().
        accounts.add(com.netease.nimlib.c_2.l());
        accounts.addAll(config.d());
        avChatData.a(accounts);
        avChatData.b(u.a());
        avChatData.a(AVChatRecordState.Missed);

        AVChatNotifyOption notifyOption = config.f();
        if (notifyOption != null) {
            avChatData.a(notifyOption.extendMessage);
        }

        c_2 callInfo = null;
        if (packet.n()) {
            // When config.h() holds, a d message built from packet.b() is sent instead of call
            // info, and null is forwarded below.
            if (config.h()) {
                com.netease.nimlib.avchat.a.b.a.d dataMessage = new com.netease.nimlib.avchat.a.b.a.d(packet.b());
                f_2.a().a(dataMessage);
            } else {
                callInfo = new c_2();
                callInfo.b(packet.a());
                callInfo.c(packet.d());
                callInfo.a(packet.b());
                callInfo.c(packet.g());
                callInfo.a(packet.c());
                callInfo.a(packet.e());
                callInfo.b(packet.f());
                callInfo.a(false);
                callInfo.b(false);
                // Only this branch copies packet.a() and packet.b() into the record.
                avChatData.b(packet.a());
                avChatData.c(packet.b());
            }
        }
        // Runs for every packet, with null call info unless the branch above built it; the record
        // is saved afterwards with flag false either way.
        a(packet, callInfo);
        com.netease.nimlib.avchat.e.a(avChatData, false);
    }

    /**
     * 收到来电通知
     *
     * @param packet
     */
    private void a(com.netease.nimlib.avchat.a.c.a.b packet) {
        c_2 callInfo = new c_2();
        callInfo.b(packet.e());
        callInfo.a(AVChatType.typeOfValue(packet.c()));
        callInfo.a(packet.d());
        callInfo.a(packet.b());
        callInfo.c(packet.f());
        callInfo.c(packet.a());
        callInfo.a(packet.g());
        callInfo.b(packet.h());
        callInfo.a(packet.i());
        callInfo.a(true);
        callInfo.b(false);
        // Call info is dispatched only when packet.o() is false; the record below is written
        // either way.
        if (!packet.o()) {
            a(callInfo);
            com.netease.nimlib.k.b_2.c("AVChatResponseHandler", "receive an online incoming call");
        }
        // 更新话单
        com.netease.nimlib.avchat.i chatData = new com.netease.nimlib.avchat.i();
        chatData.a(AVChatRecordState.Missed);
        chatData.a(AVChatType.typeOfValue(packet.c()));
        chatData.c(packet.d());
        chatData.b(packet.e());
        List<String> accounts = new ArrayList<>();
        // Caller packet.b() first and own account second, the reverse of the outgoing-call order.
        accounts.add(packet.b());
        accounts.add(com.netease.nimlib.c_2.l());
        chatData.a(accounts);
        // The record takes the same extra as the callInfo built above.
        chatData.a(callInfo.getExtra());
        com.netease.nimlib.avchat.e.a(chatData, false);
    }

    private void a(i packet) {
        // An avchat.f wrapping packet.a() is forwarded only when packet.n() holds.
        a(packet, packet.n() ? new com.netease.nimlib.avchat.f(packet.a()) : null);
    }

    /**
     * 被叫方响应通知
     *
     * @param packet
     */
    private void a(com.netease.nimlib.avchat.a.c.a.c packet) {
        // The event is posted before the record lookup, so listeners receive the acknowledgement
        // even when no record exists.
        com.netease.nimlib.avchat.b.a.a(new AVChatCalleeAckEvent(packet.d()
                ? AVChatEventType.CALLEE_ACK_AGREE : AVChatEventType.CALLEE_ACK_REJECT,
                new c_2(packet.c(), packet.a(), AVChatType.typeOfValue(packet.b()))));

        // 更新话单
        com.netease.nimlib.avchat.i avChatData = com.netease.nimlib.avchat.d.b(packet.c());
        if (avChatData == null) {
            return;
        }
        if (packet.d()) {
            avChatData.a(AVChatRecordState.Success);
            avChatData.d(u.a());
        } else {
            avChatData.a(AVChatRecordState.Rejected);
        }
        // Agreement sets Success and stores u.a() through d(); the save flag is true only when the
        // state is Rejected.
        com.netease.nimlib.avchat.e.a(avChatData, avChatData.getState() == AVChatRecordState.Rejected);
    }

    /**
     * 被挂断
     *
     * @param packet
     */
    private void a(g packet) {
        // The hang-up event carries AVChatType.UNKNOWN and packet.c(), the same value the duration
        // below is computed from.
        com.netease.nimlib.avchat.b.a.a(new AVChatCommonEvent(AVChatEventType.PEER_HANG_UP,
                new c_2(packet.b(), packet.a(), AVChatType.UNKNOWN, packet.c())));

        // 更新话单
        com.netease.nimlib.avchat.i avChatData = com.netease.nimlib.avchat.d.b(packet.b());
        if (avChatData == null) {
            return;
        }
        // The duration is filled only once: a record that already has a non-zero duration skips
        // this block, including a repeated hang-up.
        if (avChatData.getDuration() == 0) {
            if (!avChatData.f() && avChatData.e() > 0) {
                // Integer division truncates: with e() = 1,000,000 and packet.c() = 1,045,500 the
                // duration is 45. When f() holds or e() is not positive, the duration stays 0, but
                // the record is still saved.
                int durSec = (int) ((packet.c() - avChatData.e()) / 1000);
                avChatData.a(durSec);
            }
            // 需要保存最新通话时长
            com.netease.nimlib.avchat.e.a(avChatData, false);
            com.netease.nimlib.avchat.e.a(avChatData);
        }

        // e.b runs for every record that is not Missed, whether or not its duration was set above.
        if (avChatData.getState() != AVChatRecordState.Missed) {
            com.netease.nimlib.avchat.e.b(avChatData);
        }
    }

    private void a(com.netease.nimlib.avchat.a.c.a.d packet) {
        // These command ids forward no call info.
        a(packet, null);
    }

    /**
     * 客户端控制通知
     *
     * @param packet
     */
    private void a(e packet) {
        // The control event carries packet.b() alongside a c_2 built from packet.c() and
        // packet.a() with type UNKNOWN.
        com.netease.nimlib.avchat.b.a.a(new AVChatControlEvent(AVChatEventType.CONTROL_NOTIFICATION,
                new c_2(packet.c(), packet.a(), AVChatType.UNKNOWN), packet.b()));
    }
}
