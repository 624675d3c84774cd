/*
 * Shows a picture from a local file or a URL, either as the view background or as its image
 * content, optionally rounded. setImageUrl first shows a downsampled local copy, or the default
 * resource, and then asks AsyncImageLoader for the URL. A bitmap that the loader returns at once,
 * or delivers later through its callback, is rounded when mIsRound is set and passed to setBitmap.
 * setBitmap chooses background or image from mSetImageType, which setImageUrl stores first. Unless
 * init was given a bitmap type, setBitmap also recycles the bitmap it set before. Call init before
 * setImageUrl so that rounding and the radius are in place.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.thread.AsyncImageLoader;
import com.dorrinex.android.kidswatch.utils.BitmapUtils;
import com.dorrinex.android.kidswatch.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 加载远程图片ImageView
 * 圆角
 *
 */
public class UrlImageView extends ImageView {

    private static final String TAG = "UrlImageView";
    private static final int MSG_SET_IMAGE = 0;

    /**
     * Only holds a bitmap when mBitmapType is null; setBitmap then owns it and recycles it when
     * the next one arrives.
     */
    private Bitmap mBitmap; // 需要回收的Bitmap
    /**
     * Read by setBitmap at every call, including the loader callback, so it must be set before any
     * image is applied.
     */
    private int mSetImageType = 0; // 设置图片类型， 0 设置背景，1 设置图片
    private String mBitmapType = null;
    private boolean mIsRound = false;   //是否设置圆角显示
    /**
     * Both radius fields are static, so every instance shares one pixel radius and the last init
     * or setRoundStyle call sets it for all of them.
     */
    private static int ROUND_RADIUS_Default = 100;  //圆角默认大小
    private static int ROUND_RADIUS = ROUND_RADIUS_Default;  //经过计算后默认像素大小
    private final boolean mIsNeedRecycle;
    /**
     * When true together with mIsRound, rounding uses getRoundAvatarBitmap with a drawable
     * resource instead of cropping to ROUND_RADIUS.
     */
    private boolean isRoundAvatar = false;
    private Handler mHandler;


    public UrlImageView(Context context) {
        super(context);
        mIsNeedRecycle = false;
        // The handler binds to the looper of the constructing thread, so setBitmap calls routed
        // through it run on that thread.
        this.mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SET_IMAGE:
                        // msg.obj must hold a Bitmap or be null; setBitmap ignores a null bitmap.
                        setBitmap((Bitmap) msg.obj);
                        break;
                    default:
                        break;
                }

                return false;
            }

        });
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsNeedRecycle = false;
        this.mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SET_IMAGE:
                        setBitmap((Bitmap) msg.obj);
                        break;
                    default:
                        break;
                }

                return false;
            }

        });
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsNeedRecycle = false;
        this.mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SET_IMAGE:
                        setBitmap((Bitmap) msg.obj);
                        break;
                    default:
                        break;
                }

                return false;
            }

        });
    }

    /**
     * 设置view的边角风格为圆角
     *
     * @param isRound 是否设置为圆角
     */
    @Deprecated
    public void setRoundStyle(boolean isRound) {
        this.mIsRound = isRound;
        // Converts the 100 dp default into device pixels and writes the shared static radius.
        ROUND_RADIUS = Tools.dip2px(getContext(), ROUND_RADIUS_Default);
    }

    /**
     * 设置view的显示形状和不需要回收图片的类型
     *
     * @param isRound    是否设置为圆角
     * @param bitmapType 不需要回收的图片类型名
     */
    public void init(boolean isRound, String bitmapType) {
        this.mIsRound = isRound;
        ROUND_RADIUS = Tools.dip2px(getContext(), ROUND_RADIUS_Default);
        // Any non-null type turns off recycling in setBitmap, for bitmaps whose lifetime is
        // managed elsewhere.
        this.mBitmapType = bitmapType;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // 回收Bitmap
    private void recycleBitmap() {
        // The isRecycled check keeps a bitmap that was already recycled from being recycled a
        // second time.
        if (this.mBitmap != null && !this.mBitmap.isRecycled()) {

            this.mBitmap.recycle();
            this.mBitmap = null;
        }
    }

    /**
     * 设置图片URL
     *
     * @param url    图片URL 1. 先从本地取 2. 本地没有下载 3.不需要区分返回图 4.图片下载失败
     * @param localPath       本地图片路径
     * @param defaultDrawable 默认底图
     * @param errorDrawable   错误底图
     * @param type            0 - 设置背景  ，1 - 设置图片
     */
    public void setImageUrl(final String url, final String localPath, int defaultDrawable, final int errorDrawable, final int type) {
        // Stored first because setBitmap and the asynchronous callback both branch on it.
        this.mSetImageType = type;

        if(localPath != null && new File(localPath).exists()) {
            // A file that exists but cannot be opened or decoded gives null, and then nothing is
            // shown from the local path.
            Bitmap bitmap = decodeLargeImageFile(new File(localPath));
            if(bitmap != null) {
                if (mIsRound){
                    setBitmap(isRoundAvatar ? BitmapUtils.getRoundAvatarBitmap(getContext(), bitmap, R.drawable.gps_avatar_offline) : BitmapUtils.getCroppedBitmap(bitmap, ROUND_RADIUS));
                } else {
                    setBitmap(bitmap);
                }
            }
        }else {


            // For background mode nothing is shown before the download; for image mode the default
            // resource fills the view meanwhile.
            if(type == 0) {
            } else {

                this.setImageResource(defaultDrawable);
            }


        }
        if (!TextUtils.isEmpty(url)) {

            AsyncImageLoader imageLoader = new AsyncImageLoader();
            // The tag records the latest requested URL, so a late callback for an earlier request
            // can be recognised. It is set before loadDrawable so that a callback arriving during
            // the call already matches.
            this.setTag(url);

            Bitmap bitmap = imageLoader.loadDrawable(url, localPath, new AsyncImageLoader.ImageCallback() {



                @Override

                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    // Drops results for a URL that is no longer this view's tag, such as when the
                    // view was reused for another request.
                    if (!imageUrl.equals(getTag())) {
                        return;
                    }

                    // A failed load shows the error resource in the same slot, background or
                    // image, that a success would use.
                    if (imageDrawable == null) {
                        if (type == 0) {
                            UrlImageView.this.setBackgroundResource(errorDrawable);

                        } else {

                            UrlImageView.this.setImageResource(errorDrawable);
                        }
                    } else {


                        if (mIsRound) {
                            if (isRoundAvatar){
                                imageDrawable = BitmapUtils.getRoundAvatarBitmap(UrlImageView.this.getContext(), imageDrawable, R.drawable.contact_detail_icon);
                            }else {
                                imageDrawable = BitmapUtils.getCroppedBitmap(imageDrawable, ROUND_RADIUS);
                            }
                        }

                        setBitmap(imageDrawable);
                    }

                }

            });

            // A non-null return value is an image the loader can give at once; it is shown now
            // rather than through the callback.
            if (bitmap != null) {
                // 对返回的图片进行处理
                if (mIsRound) {
                    if (isRoundAvatar) {
                        bitmap = BitmapUtils.getRoundAvatarBitmap(getContext(), bitmap, R.drawable.contact_detail_icon);
                    } else {
                        bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, ROUND_RADIUS);
                    }
                }

                // 填充图片
                setBitmap(bitmap);
            }
        }

    }

    public void setBitmap(Bitmap bm) {
        // A null bitmap returns early, so the current picture and the owned bitmap stay untouched.
        if (bm == null) return;
        if (mBitmapType == null) { // 需要回收图片
            recycleBitmap();
            this.mBitmap = bm;
        }


        if (mSetImageType == 0) {

            // setBackground only exists from API level 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {

                this.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
            } else {
                this.setBackground(new BitmapDrawable(getResources(), bm));
            }
        } else {
            this.setImageBitmap(bm);
        }

    }




    /**

     * 图片解析优化操作，防止OOM

     * @param f 图片文件

     * @return 解码后的图片，文件不存在时为 null

     */

    private Bitmap decodeLargeImageFile(File f){

        try{

            // decode image size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            o2.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o2);



            // Find the correct scale value. It should be a factor of with power of 2.
            final int REQUIRED_SIZE = 600 ;

            int scale = 1;

            // Doubles the sample size while both halved dimensions would still be at least 600.
            // For 2400×1800, scale 1 passes (1200 and 900), and at scale 2 the check gives 600 and
            // 450, so the loop stops. The image then decodes at 1200×900.
            while(o2.outWidth / scale /2 >= REQUIRED_SIZE && o2.outHeight / scale /2 >= REQUIRED_SIZE){

                scale *= 2;

            }



            // decode width inSampleSize

            BitmapFactory.Options o = new BitmapFactory.Options();

            // inSampleSize divides each dimension by scale, so memory drops by about scale
            // squared.
            o.inSampleSize = scale;

            return BitmapFactory.decodeStream(new FileInputStream(f), null, o);

        }catch(FileNotFoundException e){

        }



        // Reached only when a FileNotFoundException is caught; the caller then skips the local
        // image.
        return null;
    }
}
