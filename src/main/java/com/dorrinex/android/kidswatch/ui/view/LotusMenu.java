/*
 * Builds a pop-out menu of six items around a center button. Each item has two views at matching
 * indexes: an image in menuImage that plays the expand or shrink animation, and a clickable button
 * in menuItem that appears only once expanding ends. expandMenuItems and shrinkMenuItems are
 * guarded by isExpanded, which flips as soon as the animations start rather than when they finish.
 * One click listener is shared by all six buttons.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.database.Watch;

public class LotusMenu extends RelativeLayout {
    private String TAG = getClass().getSimpleName();
    private boolean isActive;
    private boolean isExpanded = false;

    private static final int MENU_ITEM_COUNT = 6;

    /**
     * 菜单项数组
     */
    private ImageView[] menuImage = new ImageView[MENU_ITEM_COUNT];
    /**
     * Clickable buttons, indexed like menuImage; they stay GONE until the last item's expand
     * animation ends.
     */
    private ImageView[] menuItem = new ImageView[MENU_ITEM_COUNT];
    private ImageView centerButtonBg;
    /**
     * Refilled with freshly loaded animations on every expand or shrink, so the listener set on
     * the last entry belongs only to that run.
     */
    private Animation[] animations = new AnimationSet[MENU_ITEM_COUNT];
    private Context context;
    private Watch mWatch;

    UrlImageView centerView;

    /**
     * init pairs entry i here with entry i of itemButtonIds, and both animation arrays are applied
     * to menuImage by the same index, so each array needs MENU_ITEM_COUNT entries.
     */
    private int[] imageViewIds = {
            R.id.lotus_menu_item_call,
            R.id.lotus_menu_item_chat,
            R.id.lotus_menu_item_detail,
            R.id.lotus_menu_item_fence,
            R.id.lotus_menu_item_find_watch,
            R.id.lotus_menu_item_foot_print
    };

    private int[] itemButtonIds = {
            R.id.menu_item_button_call,
            R.id.menu_item_button_chat,
            R.id.menu_item_button_detail,
            R.id.menu_item_button_foot_print,
            R.id.menu_item_button_find_watch,
            R.id.menu_item_button_fence
    };

    private int[] expandAnimIds = {
            R.anim.expand_center_to_left,
            R.anim.expand_center_to_left_top,
            R.anim.expand_center_to_right_top,
            R.anim.expand_center_to_right,
            R.anim.expand_center_to_right_bottom,
            R.anim.expand_center_to_left_bottom
    };

    private int[] shrinkAnimIds = {
            R.anim.shrink_left_to_center,
            R.anim.shrink_left_top_to_center,
            R.anim.shrink_right_top_to_center,
            R.anim.shrink_right_to_center,
            R.anim.shrink_right_bottom_to_center,
            R.anim.shrink_left_bottom_to_center
    };

    // 按钮的单击事件监听器
    public OnClickListener itemClickListener;

    public LotusMenu(Context context) {
        super(context);
        init(context);
    }

    public LotusMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotusMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        // 获得布局对象
        LayoutInflater.from(context).inflate(R.layout.lotus_menu_layout, this);
        // 获取控件对象
        for (int i = 0; i < imageViewIds.length; i++) {
            // Both views of every slot start hidden; only expandMenuItems makes them visible.
            menuItem[i] = (ImageView) findViewById(itemButtonIds[i]);
            menuItem[i].setVisibility(View.GONE);

            menuImage[i] = (ImageView) findViewById(imageViewIds[i]);
            menuImage[i].setVisibility(View.GONE);
        }

        centerButtonBg = (ImageView) findViewById(R.id.menu_item_button_center_bg);
    }

    public void setActive(boolean active) {
        this.isActive = active;
        if (isActive) {
            // The active flag only swaps the center button's background image.
            centerButtonBg.setImageResource(R.drawable.gps_info_2);
        } else {
            centerButtonBg.setImageResource(R.drawable.gps_info_1);
        }
    }

    /**
     * 展开子菜单
     */
    public void expandMenuItems() {
        // 判断当前子菜单项是否已经展开
        if (isExpanded) {
            return;
        }
        // 让所有子菜单项隐藏
        for (int i = 0; i < expandAnimIds.length; i++) {
            // Buttons are hidden first, so they take no clicks while the images are still moving.
            menuItem[i].setVisibility(View.GONE);
        }
        // 加载子菜单项展开动画
        for (int i = 0; i < expandAnimIds.length; i++) {
            animations[i] = AnimationUtils.loadAnimation(context, expandAnimIds[i]);
        }
        // 在最后一个展开动画结束后，显示所有子菜单项
        animations[MENU_ITEM_COUNT - 1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (ImageView menu : menuItem) {
                    menu.setVisibility(VISIBLE);
                }
            }
        });
        // 启动子菜单项展开动画
        for (int i = 0; i < expandAnimIds.length; i++) {
            // Images are made visible before starting, since a GONE view does not draw its
            // animation.
            menuImage[i].setVisibility(View.VISIBLE);
            menuImage[i].startAnimation(animations[i]);
        }
        // Set at once, so a second call during the animation returns early instead of restarting
        // it.
        isExpanded = true;
    }

    /**
     * 收缩子菜单
     */
    public void shrinkMenuItems() {
        if (!isExpanded) {
            return;
        }
        for (int i = 0; i < shrinkAnimIds.length; i++) {
            animations[i] = AnimationUtils.loadAnimation(context, shrinkAnimIds[i]);
        }
        // 在最后一个收缩动画结束后，让所有子菜单项隐藏
        animations[shrinkAnimIds.length - 1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides both images and buttons, so the collapsed menu leaves only the center
                // button.
                for (ImageView menuImage : menuImage) {
                    menuImage.setVisibility(GONE);
                }
                for (ImageView item : menuItem) {
                    item.setVisibility(GONE);
                }
            }
        });
        // 启动子菜单项收缩动画
        for (int i = 0; i < shrinkAnimIds.length; i++) {
            menuImage[i].startAnimation(animations[i]);
        }
        // Cleared as soon as the shrink starts, not when its end listener hides the views.
        isExpanded = false;
    }

    /**
     * 设置按钮的监听回调方法
     *
     * @param listener
     */
    public void setOnMenuItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
        // The same listener goes on all six buttons; onClick receives the tapped view, which tells
        // them apart.
        for (int i = 0; i < menuItem.length; i++) {
            menuItem[i].setOnClickListener(listener);
        }
    }

    public void setCenterPicPath(Watch watch) {
        this.mWatch = watch;
        watch.getAvatar();
    }
}
