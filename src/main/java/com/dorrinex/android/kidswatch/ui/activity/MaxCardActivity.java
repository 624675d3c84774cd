/*
 * Shows the watch serial from the starting intent together with a QR code generated from it. When
 * there is no serial, only a placeholder text is shown and no code is drawn.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 手表二维码名片：其他家人扫描后可申请绑定这块手表
 */
public class MaxCardActivity extends XBaseFragmentActivity {

    /**
     * Requested QR bitmap edge in pixels; the writer is asked for a square of this size.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_max_card);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.max_card_title);
        }
        String watchSn = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
        ImageView qrView = (ImageView) findViewById(R.id.iv_max_card_qr);
        TextView snView = (TextView) findViewById(R.id.tv_max_card_sn);
        // Returning here leaves the QR image view with whatever the layout gives it.
        if (TextUtils.isEmpty(watchSn)) {
            snView.setText(R.string.max_card_no_sn);
            return;
        }
        snView.setText(getString(R.string.max_card_sn, watchSn));
        // A null result from a failed encode leaves the image view unchanged.
        Bitmap qrBitmap = createQrCode(watchSn, QR_SIZE);
        if (qrBitmap != null) {
            qrView.setImageBitmap(qrBitmap);
        }
    }

    /**
     * 生成内容为手表编号的二维码图片
     */
    public static Bitmap createQrCode(String content, int size) {
        // Encodes as UTF-8 with a one-module margin, then copies the bit matrix into an ARGB
        // bitmap pixel by pixel, with set modules black and the rest white. Width and height are
        // read back from the matrix rather than assumed to equal size. Returns null when encoding
        // throws.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y * width + x, which matches the
                    // stride of width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
