/*
 * Image view that shows a bitmap from a local file first and then from a remote path via
 * AsyncImageLoader, optionally rounded, either as its image or as its background. setImageUrl
 * drives the flow: a downsampled local decode, a placeholder, a synchronous cache hit and an
 * asynchronous callback may each replace what is shown, so the later result wins. The view's tag
 * holds the newest remote path so that late callbacks for an older path are dropped. Call init or
 * setRoundStyle before setImageUrl, since they set the rounding flag and the static radius that
 * setImageUrl reads.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.thread.AsyncImageLoader;
import com.netease.nim.uikit.common.util.BitmapUtils;
import com.netease.nim.uikit.common.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UrlImageView extends AppCompatImageView {

    private static final String TAG = "UrlImageView";

    /**
     * Bound to the Looper of the thread that constructs the view; its callback routes
     * MSG_SET_IMAGE messages to setBitmap with the Bitmap taken from msg.obj.
     */
    private Handler mHandler;

    private Bitmap mBitmap;
    /**
     * Both radii are static, so every UrlImageView shares ROUND_RADIUS, and the latest init or
     * setRoundStyle call on any instance sets it to ROUND_RADIUS_Default passed through
     * Tools.dip2px.
     */
    private static int ROUND_RADIUS_Default = 100;
    private static int ROUND_RADIUS = 100;

    private static final int MSG_SET_IMAGE = 0;

    /**
     * Display mode for setBitmap: a value equal to MSG_SET_IMAGE (0) puts the bitmap in the
     * background, and any other value uses setImageBitmap. The same constant is also the Handler
     * message code.
     */
    private int mSetImageType = MSG_SET_IMAGE;

    /**
     * Null means setBitmap stores each new bitmap in mBitmap and recycles the previous one; any
     * non-null value leaves mBitmap untouched.
     */
    private String mBitmapType = null;

    private final boolean mIsNeedRecycle = false;

    private boolean mIsRound = false;

    private boolean isRoundAvatar = false;

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SET_IMAGE) {
                    setBitmap((Bitmap) msg.obj);
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }

        });
    }

    public UrlImageView(Context context) {
        super(context);
        mHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SET_IMAGE) {
                    setBitmap((Bitmap) msg.obj);
                }
                return false;
            }
        });
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SET_IMAGE) {
                    setBitmap((Bitmap) msg.obj);
                }
                return false;
            }

        });
    }

    /**
     * 设置该imageView是否有圆角，有圆角写死了
     *
     * @deprecated
     */
    @Deprecated
    public void setRoundStyle(boolean isRound) {
        mIsRound = isRound;
        ROUND_RADIUS = Tools.dip2px(getContext(), ROUND_RADIUS_Default);
    }

    /**
     * Sets rounding and the bitmap-ownership mode; the radius write is static and so affects every
     * instance.
     */
    public void init(boolean isRound, String bitmapType) {
        mIsRound = isRound;
        ROUND_RADIUS = Tools.dip2px(getContext(), ROUND_RADIUS_Default);
        mBitmapType = bitmapType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void recycleBitmap() {
        // The isRecycled guard keeps a repeated call from recycling twice, and the field is
        // cleared only when a recycle actually happened.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setImageUrl(String remotePath, final String localPath, int type, final int errorDrawable, final int setImageType) {
        // Stored first so that every setBitmap call made below, including the asynchronous one,
        // uses this display mode.
        mSetImageType = setImageType;
        File file = null;
        // The File is created only for a non-null path; a null path or a missing file falls
        // through to the placeholder branch.
        if (localPath != null && (file = new File(localPath)).exists()) {
            Bitmap bitmap = decodeLargeImageFile(file);
            // Rounded views pass the decoded bitmap through the avatar helper or getCroppedBitmap;
            // a null decode goes to setBitmap, which ignores it.
            if (bitmap != null && mIsRound) {
                Bitmap output = null;
                if (isRoundAvatar) {
                    output = BitmapUtils.getRoundAvatarBitmap(getContext(), bitmap, R.drawable.nim_avatar_default);
                } else {
                    output = BitmapUtils.getCroppedBitmap(bitmap, ROUND_RADIUS);
                }
                setBitmap(output);
            } else {
                setBitmap(bitmap);
            }
        } else {
            // The placeholder resource type is shown only in image mode; in background mode
            // nothing changes here.
            if (setImageType != MSG_SET_IMAGE) {
                setImageResource(type);
            }
        }
        // Without a remote path only the local result stays.
        if (TextUtils.isEmpty(remotePath)) {
            return;
        }

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // The tag records the newest requested path, so a callback from an earlier setImageUrl on
        // this view sees a different tag and returns without drawing.
        setTag(remotePath);
        // loadDrawable may return a cached bitmap at once, which is handled after this call;
        // otherwise the result arrives through imageLoaded.
        Bitmap cacheImage = asyncImageLoader.loadDrawable(remotePath, localPath,
                new AsyncImageLoader.ImageCallback() {

                    public void imageLoaded(Bitmap imageDrawable,
                                            String imageUrl) {
                        if (!imageUrl.equals(getTag())) {
                            return;
                        }
                        // On failure the error drawable goes where the image would have gone: the
                        // background in mode MSG_SET_IMAGE, the image otherwise.
                        if (imageDrawable == null) {
                            if (setImageType == MSG_SET_IMAGE) {
                                setBackgroundResource(errorDrawable);
                            } else {
                                setImageResource(errorDrawable);
                            }
                        } else {
                            if (mIsRound) {
                                Bitmap output = null;
                                if (isRoundAvatar) {
                                    output = BitmapUtils.getRoundAvatarBitmap(getContext(), imageDrawable, R.drawable.nim_avatar_default);
                                } else {
                                    output = BitmapUtils.getCroppedBitmap(imageDrawable, ROUND_RADIUS);
                                }
                                imageDrawable = output;
                            }
                            setBitmap(imageDrawable);
                        }
                    }
                });
        if (cacheImage != null) {
            if (mIsRound) {
                Bitmap output = null;
                if (isRoundAvatar) {
                    output = BitmapUtils.getRoundAvatarBitmap(getContext(), cacheImage, R.drawable.nim_avatar_default);
                } else {
                    // A cache hit uses getRoundedCornerBitmap here, while the local and callback
                    // paths use getCroppedBitmap.
                    output = BitmapUtils.getRoundedCornerBitmap(cacheImage, ROUND_RADIUS);
                }

                cacheImage = output;
            }
            setBitmap(cacheImage);
        }
    }

    /**
     * 流图片缩放加载优化
     */
    private Bitmap decodeLargeImageFile(File imageFile) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels; if it fails
        // to decode, both stay -1 and the loop below keeps scale 1.
        o.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(new FileInputStream(imageFile), null, o);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The new size we want to scale to
        final int REQUIRED_MIN_SIZE = 600;

        // Find the correct scale value. It should be the power of 2.
        int pre_scale = 1;
        // Doubles the sample size while one more halving still leaves both sides at least 600 px.
        // For 4000x3000, scale 1 gives 2000x1500, so 2; 1000x750, so 4; then 4000/4/2 is 500, so
        // it stops at 4 and decodes about 1000x750. Any image with a side under 1200 keeps scale
        // 1.
        while (true) {
            if (o.outWidth / pre_scale / 2 < REQUIRED_MIN_SIZE
                    || o.outHeight / pre_scale / 2 < REQUIRED_MIN_SIZE) {
                break;
            }
            pre_scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options ot = new BitmapFactory.Options();
        // Always a power of two, which the decoder applies as an exact downsampling factor.
        ot.inSampleSize = pre_scale;
        try {
            return BitmapFactory.decodeStream(new FileInputStream(imageFile),
                    null, ot);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Null is ignored so that a failed decode keeps whatever is already shown.
        if (bitmap == null) {
            return;
        }
        if (mBitmapType == null) {
            // Only when mBitmapType is null does the view own its bitmaps, so only then is the old
            // one recycled and the new one kept.
            recycleBitmap();
            mBitmap = bitmap;
        }
        if (mSetImageType != MSG_SET_IMAGE) {
            setImageBitmap(bitmap);
        } else {
            // Background mode wraps the bitmap in a BitmapDrawable built with this view's
            // resources.
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }

    }

}
