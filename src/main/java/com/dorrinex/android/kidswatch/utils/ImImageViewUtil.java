/*
 * Sizes image views and bitmaps for chat and gallery layouts, converts between dp and pixels, and
 * resolves avatar links and display names for chat participants. Size limits are read from
 * dimension resources once, when the class loads, so the application context must already exist by
 * then. One static contact list, filled by setFamilyModels, is shared by every instance.
 * getContacts and getContactsName fall back to it after checking the current account or the
 * selected watch.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.api.NimUIKit;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.FamilyModel;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class ImImageViewUtil {
    public static final float GROWSMALLSCALE = (float) 0.15;
    public static final float WIDESMALLSCALE = (float) 10.5;
    /**
     * 选择的图片宽度和高度的比例  H归一化为1  只需要改变W即可
     */
    public static final float HALL_SCALE = (float) 1.5;
    /**
     * 设备的联系人信息
     */
    public static List<FamilyModel.DataBean.UserListBean> mFamilyModels = new ArrayList<>();

    /**
     * Pixel bounds for image previews: changView pins the long side to a MAX value and raises the
     * short side to at least the matching SMALL value.
     */
    public static final int MAXWIDTH = (int) WatchApplication.getAppContext().getResources().getDimension(R.dimen.consult_image_max_width);
    public static final int MAXHEIGHT = (int) WatchApplication.getAppContext().getResources().getDimension(R.dimen.consult_image_max_height);
    public static final int SMALLWIDTH = (int) WatchApplication.getAppContext().getResources().getDimension(R.dimen.consult_image_small_width);
    public static final int SMALLHEIGTH = (int) WatchApplication.getAppContext().getResources().getDimension(R.dimen.consult_image_small_height);

    /**
     * 返回图片默认背景
     *
     * @return
     */
    public static int getImageDefaultBG() {
        return R.drawable.bg_im_img;
    }

    /**
     * 返回图片加载异常时背景
     *
     * @return
     */
    public static int getImageErrorBG() {
        return R.drawable.bg_im_img;
    }

    public static int getImageEmpty() {
        return R.drawable.bg_im_img;
    }

    /**
     * style 宽高 自适应，一边长，一边为定值（最大值）
     * 依据 比例大于1  则定义宽度
     * <p>
     * 但是如果比例太大，则高度太小，这样图片模糊不清，不利于查看 所以要取定值（最小值）  ----1
     * <p>
     * 为了保证小图片 尺寸大小统一，其余图片显示 都以规定一排 大小显示格式 取定值（最小值）
     * ----2：
     */
    public static void changView(View view, float scale) {
        if (null != view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Wider than tall: width is pinned to MAXWIDTH and height follows the ratio, raised to
            // SMALLHEIGTH when too thin. For example, MAXWIDTH 300 with scale 2 gives height 150,
            // while scale 20 gives 15, which is replaced by SMALLHEIGTH when that is larger. A
            // scale that is zero, negative or NaN matches neither branch, so the size stays as it
            // was.
            if (1 < scale) {
                params.width = MAXWIDTH;
                params.height = (int) (params.width / scale) < SMALLHEIGTH  //为了保证小图片 尺寸大小统一，其余图片显示 都以规定一排 大小显示格式 取定值（最小值）  ----2：
                        ? SMALLHEIGTH
                        : (int) (params.width / scale);
            } else if (0 < scale) {
                params.height = MAXHEIGHT;
                params.width = (int) (params.height * scale) < SMALLWIDTH       //为了保证小图片 尺寸大小统一，其余图片显示 都以规定一排 大小显示格式 取定值（最小值）  ----2：
                        ? SMALLWIDTH
                        : (int) (params.height * scale);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * 家亲圈图片布局用
     *
     * @param view
     */
    public static void changImageHall(Context context, View view) {
        // Example: on a 1080 px screen at density 3, 10 dp is 30 px, so width is (1080 - 90) / 2 =
        // 495 and height is 495 / 1.5 = 330, tagged as "495x330".
        int width = (SystemUtils.getScreenWidth() - dip2px(10.0F) * 3) / 2;   //家亲圈图片布局左右边距，和俩图片之间空余宽度
        int height = (int) ((float) (width) / HALL_SCALE);  //选择的图片宽度和高度的比例  H归一化为1  只需要改变W即可

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        String ratioStr = Integer.toString(width)
                + "x"
                + Integer.toString(height);
        view.setLayoutParams(params);
        view.setTag(ratioStr);
    }

    public static int dip2px(float dpValue) {
        final float scale = WatchApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Bitmap zoomImg(android.graphics.Bitmap bm, int newWidth, int newHeight, boolean isRecycle) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Returns the same instance when no scaling is needed, so callers must not assume they get
        // a new bitmap.
        if (width == newWidth && height == newHeight) {
            return bm;
        }
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        // The source is recycled only on request and only when a distinct bitmap came back, so the
        // returned bitmap stays usable; after recycling, the caller must not touch bm.
        if (isRecycle && newbm != bm) {
            bm.recycle();
        }
        return newbm;
    }

    public static int px2dip(float pxValue) {
        final float scale = WatchApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 设置设备联系人信息
     *
     * @param familyModels
     */
    public static void setFamilyModels(List<FamilyModel.DataBean.UserListBean> familyModels) {
        // Keeps the caller's list reference as given, so later changes to that list show up here;
        // passing null makes getFamilyByUid throw while iterating.
        ImImageViewUtil.mFamilyModels = familyModels;
    }

    public List<FamilyModel.DataBean.UserListBean> getFamilyModels() {
        return mFamilyModels;
    }

    private FamilyModel.DataBean.UserListBean getFamilyByUid(String uid) {
        for (FamilyModel.DataBean.UserListBean familyModel : mFamilyModels) {
            // Ids are compared as decimal strings and the first match wins; uid must be non-null
            // whenever the list is non-empty.
            if (uid.equals(familyModel.getId() + "")) return familyModel;
        }
        return null;
    }

    /**
     * 获取图标路径
     *
     * @return
     */
    public String getContacts(String key) {
        // Checks run in order. The logged-in chat account maps to the first child account's
        // avatar, and the selected watch id maps to that watch's avatar. Any other key maps to a
        // family member's avatar, or null when no member matches.
        if (!TextUtils.isEmpty(key) && key.equals(NimUIKit.getAccount())) {
            Account account = AccountDao.getFirstChild();
            return WatchApplication.getInstance().getFileLink(account.getAvatar());
        } else if (!TextUtils.isEmpty(key) && key.equals(WatchApplication.getInstance().getSelectWatchId() + "")) {
            Watch watch = WatchDao.getWatchByWatchId(Long.parseLong(key));
            return WatchApplication.getInstance().getFileLink(watch.getAvatar());
        } else {
            FamilyModel.DataBean.UserListBean contancts = getFamilyByUid(key);
            if (contancts == null) return null;
            return WatchApplication.getInstance().getFileLink(contancts.getAvatar());
        }
    }


    /**
     * 获取名称
     *
     * @param key
     * @return
     */
    public String getContactsName(String key) {
        Log.d("getContactsName", WatchApplication.getInstance().getSelectWatchId() + "");
        if (!TextUtils.isEmpty(key) && key.equals(WatchApplication.getInstance().getSelectWatchId() + "")) {
            Watch watch = WatchDao.getWatchByWatchId(Long.parseLong(key));
            String watchInfo;
            if (TextUtils.isEmpty(watch.getWatchName())) {
                watchInfo = watch.getMobile();
            } else {
                watchInfo = watch.getWatchName();
            }
            return watchInfo;
        }
        FamilyModel.DataBean.UserListBean contancts = getFamilyByUid(key);
        // Unknown keys give an empty string rather than null; a member without a nickname is shown
        // by mobile number, as is a watch without a name.
        if (contancts == null) return "";
        if (TextUtils.isEmpty(contancts.getNickName())) {
            return contancts.getMobile();
        } else {
            return contancts.getNickName();
        }
    }
}
