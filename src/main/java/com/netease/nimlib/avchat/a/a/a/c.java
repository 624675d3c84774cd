/*
 * Handles a pushed batch of call records: when packet.n() holds, it decodes each attachment into
 * an avchat.i record and hands it to avchat.e, and for Missed records it also passes the message
 * found through session.k to j.b.b. The client ids of the decoded records are then sent back in a
 * single packet tagged with the bytes 0x09 and 0x0B.
 */
package com.netease.nimlib.avchat.a.a.a;

import com.netease.nimlib.avchat.a.c.a.n;
import com.netease.nimlib.avchat.e;
import com.netease.nimlib.avchat.i;
import com.netease.nimlib.c.b.i_2;
import com.netease.nimlib.c.d.a_2;
import com.netease.nimlib.c.f_2;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.session.k;

import java.util.ArrayList;
import java.util.List;

/**
 * 话单推送返回应答处理
 */
public class c extends i_2 {

    @Override
    public void a(a_2 packet) {
        if (!packet.n()) {
            return;
        }
        n records = (n) packet;
        List<Long> set = new ArrayList<>(records.a().size());
        for (com.netease.nimlib.push.packet.b.c attachment : records.a()) {
            // Attachments whose field 10 does not decode are skipped, and their ids are left out
            // of the reply.
            i avChatData = i.b(attachment.c(10));
            if (avChatData == null) {
                continue;
            }
            // The flag is false only for Missed records, which also get the extra steps below.
            e.a(avChatData, avChatData.getState() != AVChatRecordState.Missed);
            if (avChatData.getState() == AVChatRecordState.Missed) {
                com.netease.nimlib.session.c emsg = (com.netease.nimlib.session.c) k.b(String.valueOf(avChatData.d()));
                if (emsg != null) {
                    ArrayList<com.netease.nimlib.session.c> messages = new ArrayList<>();
                    messages.add(emsg);
                    com.netease.nimlib.j.b.b(messages);
                }
                e.a(avChatData);
            }
            long idInClient = attachment.e(12);
            set.add(idInClient);
        }
        // No reply packet is sent when no attachment decoded.
        if (!set.isEmpty()) {
            com.netease.nimlib.c.c.d.a lmsg = new com.netease.nimlib.c.c.d.a();
            lmsg.a((byte) 0x09);
            lmsg.b((byte) 0x0B);
            lmsg.a(set);
            f_2.a().a(lmsg, com.netease.nimlib.c.f.b.d);
        }
    }

}
