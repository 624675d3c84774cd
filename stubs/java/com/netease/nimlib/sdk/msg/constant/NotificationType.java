// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.NotificationType (the SDK needs NetEase's
// servers and native code); only the team notification types.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined,
    InviteMember,
    KickMember,
    LeaveTeam,
    UpdateTeam
}
