/*
 * Makes a round avatar by keeping a source bitmap's colors and taking each pixel's transparency
 * from a circle mask resource. createRoundBitmap stores its inputs in fields and posts a runnable
 * that reads them when it runs, then hands the result and the caller's object to the listener.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.dorrinex.android.kidswatch.R;

public class RoundBitmap {

    private Bitmap srcBmp;
    private OnRoundBitmapReadyListener listener;
    private Context context;

    Object object = null;

    public interface OnRoundBitmapReadyListener {
        public void onRoundBitmapReadyListener(Object object, Bitmap roundBitmap);
    }

    /**
     * Created with no arguments, the Handler runs posted work on the looper of the thread that
     * built this object, so the result arrives later rather than inside createRoundBitmap.
     */
    private Handler createRoundBitmapHandler = new Handler();

    private Runnable createRoundBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // 获得背景图
            Bitmap bubbleBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_circle);
            // 目标bitmap的宽高
            int dstWidth = bubbleBmp.getWidth();
            int dstHeight = bubbleBmp.getHeight();
            // 用户图片按照背景图进行缩放
            Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBmp, dstWidth, dstHeight, true);
            // 用来存放最终生成的bitmap数据
            int[] colors = new int[dstWidth * dstHeight];
            // 用来存放用户图片数据
            int[] srcColors = new int[dstWidth * dstHeight];
            // 用来存放背景图数据
            int[] dstColors = new int[dstWidth * dstHeight];
            // 将用户图片和背景图放入像素数组中
            scaledBmp.getPixels(srcColors, 0, dstWidth, 0, 0, dstWidth, dstHeight);
            bubbleBmp.getPixels(dstColors, 0, dstWidth, 0, 0, dstWidth, dstHeight);
            // 使用背景图的不透明度生成圆形图
            for (int i = 0; i < dstHeight; i++)
                for (int j = 0; j < dstWidth; j++)
                    colors[i * dstWidth + j] = (dstColors[i * dstWidth + j] & 0xff000000)               // 背景图不透明度
                            | (srcColors[i * dstWidth + j] & 0x00ffffff);         // 用户图片像素颜色
            // 新创建的bitmap
            Bitmap roundBmp = Bitmap.createBitmap(colors, dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            if (listener != null) {
                listener.onRoundBitmapReadyListener(object, roundBmp);
            }
        }
    };

    /**
     * The runnable reads these fields when it runs, so it uses the most recently stored inputs;
     * object is passed back unchanged, so a caller can match a result to its request.
     */
    public void createRoundBitmap(Context context, Bitmap srcBmp, OnRoundBitmapReadyListener listener, Object object) {
        this.listener = listener;
        this.object = object;
        this.context = context;
        this.srcBmp = srcBmp;
        createRoundBitmapHandler.post(createRoundBitmapRunnable);
    }


}
