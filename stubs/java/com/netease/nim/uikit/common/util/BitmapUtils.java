// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.common.util.BitmapUtils (served by no registry);
// only the members that UrlImageView calls.
package com.netease.nim.uikit.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {
    /** The bitmap clipped to a circle; the default resource is not drawn by this stand-in. */
    public static Bitmap getRoundAvatarBitmap(Context context, Bitmap bitmap, int defaultResId) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return getRoundedCornerBitmap(bitmap, size / 2);
    }

    public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
