// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.common.util.Tools (served by no registry);
// only the member that UrlImageView calls.
package com.netease.nim.uikit.common.util;

import android.content.Context;

public class Tools {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
