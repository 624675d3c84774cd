// Stand-in for NetEase NIM UIKit's generated com.netease.nim.uikit.R (the UIKit and its resources are served by no
// registry); only the id that UrlImageView uses, pointed at the app's own avatar drawable.
package com.netease.nim.uikit;

public final class R {
    public static final class drawable {
        public static final int nim_avatar_default = com.dorrinex.android.kidswatch.R.drawable.avatar_circle;
    }
}
