/*
 * Produces avatar bitmaps: scaled copies, circular crops and a circular photo inside a frame
 * drawable, and saves bitmaps as JPEG. The round shapes come from painting an opaque mask on a
 * transparent canvas and then drawing the photo with SRC_IN, which keeps only the pixels under the
 * mask. squareSource picks the centred square of the source, so non-square photos are cropped
 * rather than stretched.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片处理：缩放、圆角、圆形裁剪、保存
 */
public class BitmapUtils {

    /** 缩放到指定宽高 */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** 缩放成 size x size 并切成圆角半径为 size/2 的图（即圆形） */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int size) {
        // The output is size × size whatever the source's aspect ratio.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, size, size);
        // Clears to fully transparent so everything outside the mask stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        // A corner radius of size/2 on a size-wide square makes the shape a full circle.
        canvas.drawRoundRect(rect, size / 2f, size / 2f, paint);
        // From here on the paint keeps only what lands on the mask's opaque pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source's centre square is scaled to the whole output.
        canvas.drawBitmap(bitmap, squareSource(bitmap), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** 取图片中间的正方形，缩放成直径为 radius 的圆形 */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
        // radius is used as the diameter: the output and the circle are radius × radius.
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Smooths the scaling from the source square to the output size.
        paint.setFilterBitmap(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, squareSource(bitmap), new Rect(0, 0, radius, radius), paint);
        return output;
    }

    /** 圆形头像画在头像框（frameResId）上，头像内缩框宽的1/12 */
    public static Bitmap getRoundAvatarBitmap(Context context, Bitmap bitmap, int frameResId) {
        // The output side is the photo's shorter side, e.g. 240 for a 320×240 photo.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The frame is drawn first so the avatar paints over it.
        Drawable frame = context.getResources().getDrawable(frameResId, null);
        if (frame != null) {
            frame.setBounds(0, 0, size, size);
            frame.draw(canvas);
        }
        // Inset of 1/12 on each side: size 240 gives inset 20 and a 200-pixel avatar drawn at (20,
        // 20).
        int inset = size / 12;
        int avatarSize = size - inset * 2;
        if (avatarSize > 0) {
            canvas.drawBitmap(getCroppedBitmap(bitmap, avatarSize), inset, inset, null);
        }
        return output;
    }

    /** 以JPEG格式保存到文件 */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creates missing parent folders first; if that fails, opening the stream throws and the
        // method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the stream on every path; compress writes JPEG at quality 90
        // and returns false if encoding fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Largest centred square: a 300×400 bitmap gives side 300, left 0, top 50.
     */
    private static Rect squareSource(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
