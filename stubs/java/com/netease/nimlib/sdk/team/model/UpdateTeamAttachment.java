// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.team.model.UpdateTeamAttachment (the SDK needs NetEase's
// servers and native code).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public class UpdateTeamAttachment extends NotificationAttachment {
    public UpdateTeamAttachment() {
    }
}
