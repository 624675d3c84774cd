/*
 * Provides a screen header that also holds error, empty-content and spinner panels, all inflated
 * from R.layout.titlebar into this layout. Each constructor inflates the layout. onFinishInflate
 * then looks up the child views into fields, and the public setters need those lookups to have run
 * first. Callers set the title and the left and right text buttons or icons. showErrorView
 * switches between three error panels, showEmptyView shows a placeholder, and
 * setSpinnerWithoutTitle swaps the title for a spinner backed by the inner adapter.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;
import java.util.List;

public class TitleBarView extends RelativeLayout {
    private LinearLayout ll_source_error;
    private LinearLayout ll_net_error;
    private LinearLayout ll_empty_view;
    private LinearLayout ll_error_empty;
    private Button btn_refresh_data;
    private Button btn_refresh_net;
    private LinearLayout top_net_error_msg;
    private ImageView iv_empty_icon;
    private TextView tv_empty_tips;

    private int mPopMenuWidth;
    private Button bt_left;
    private Button bt_right;
    private ImageView iv_left;
    protected ImageView iv_right;
    private TextView tv_title;
    private Spinner spinner;
    protected RelativeLayout rl_action_bar;
    private View right_view_more;
    private PopupWindow pop_menu;
    private Context mContext;

    public TitleBarView(Context context) {
        super(context);
        initView();
        // The framework calls onFinishInflate only for views inflated from XML, so a view built in
        // code calls it here to fill the child fields.
        onFinishInflate();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attaches the inflated children to this view, so the findViewById calls in
        // onFinishInflate can find them.
        inflater.inflate(R.layout.titlebar, this, true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before any setter is called; until then every child field is
        // null.
        ll_source_error = (LinearLayout) findViewById(R.id.ll_source_error);
        ll_net_error = (LinearLayout) findViewById(R.id.ll_net_error);
        btn_refresh_data = (Button) findViewById(R.id.btn_refresh_data);
        btn_refresh_net = (Button) findViewById(R.id.btn_refresh_net);
        top_net_error_msg = (LinearLayout) findViewById(R.id.top_net_error_msg);
        // 左侧文字按钮
        bt_left = (Button) findViewById(R.id.title_bar_btn_left);
        bt_right = (Button) findViewById(R.id.title_bar_btn_right);
        // 左侧ICON按钮
        iv_left = (ImageView) findViewById(R.id.title_bar_iv_left);
        iv_right = (ImageView) findViewById(R.id.title_bar_iv_right);
        tv_title = (TextView) findViewById(R.id.title_bar_name);
        spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        rl_action_bar=(RelativeLayout) findViewById(R.id.rl_action_bar);
        ll_error_empty = (LinearLayout) findViewById(R.id.ll_error_empty);
        ll_empty_view = (LinearLayout) findViewById(R.id.ll_empty_view);
        iv_empty_icon = (ImageView) findViewById(R.id.iv_empty_icon);
        tv_empty_tips = (TextView) findViewById(R.id.tv_empty_tips);
    }

    public Button getLeftButton(){
        return bt_left;
    }

    /**
     * Takes a string resource id and resolves it through the stored context.
     */
    public void setTitle(int resource){
        tv_title.setText(mContext.getText(resource));
    }

    public void setTitle(String text) {
        tv_title.setText(text);
    }

    public void setRightButtonEnabled(boolean enable){
        bt_right.setEnabled(enable);
    }

    /**
     * Resolves the string and passes it to the String overload, so an empty resource string hides
     * the button.
     */
    public void setRightButton(int resourceId, OnClickListener listener) {
        String text = getResources().getString(resourceId);
        setRightButton(text, listener);
    }

    public void setLeftButton(int resourceId, OnClickListener listener) {
        String text = getResources().getString(resourceId);
        setLeftButton(text, listener);
    }

    /**
     * Null or empty text hides the button; its previous text and listener stay in place and come
     * back if the button is shown again.
     */
    public void setRightButton(String text, OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            bt_right.setVisibility(View.VISIBLE);
            bt_right.setText(text);
            bt_right.setOnClickListener(listener);
        } else {
            bt_right.setVisibility(View.GONE);
        }
    }

    public void setLeftButton(String text, OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            bt_left.setVisibility(View.VISIBLE);
            bt_left.setText(text);
            bt_left.setOnClickListener(listener);
        } else {
            bt_left.setVisibility(View.GONE);
        }
    }

    /**
     * Resource ids are positive, so 0 or a negative id hides the icon and also drops its click
     * listener.
     */
    public void setLeftIcon(int resourceId, OnClickListener listener) {
        if (resourceId > 0) {
            iv_left.setVisibility(VISIBLE);
            iv_left.setImageResource(resourceId);
            iv_left.setOnClickListener(listener);
        } else {
            iv_left.setVisibility(GONE);
            iv_left.setOnClickListener(null);
        }
    }

    /**
     * 普通右边图标
     */
    public void setRightIcon(int rid, OnClickListener listener) {
        // A non-positive id hides the icon but, unlike setLeftIcon, keeps the previous listener.
        if(rid > 0){
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(rid);
            iv_right.setOnClickListener(listener);
            iv_right.setImageResource(rid);
        } else {
            iv_right.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * 控制titleBar显示隐藏
     * @param isVisiable true 显示 false 不显示
     */
    public void showTitleBar(boolean isVisiable){

        // Hides or shows this whole view, including any error or empty panel inside it.
        setVisibility(isVisiable ? VISIBLE : GONE);
    }
    public static final int ERROR_VIEW_TYPE_EMPTY = 0; // 加载失败，可重试
    public static final int ERROR_VIEW_TYPE_NET = 1; // 网络异常，检查网络
    public static final int ERROR_VIEW_TYPE_MSG = 2; // 服务器错误消息
    /**
     * Accepted by showErrorView but changes no panel.
     */
    public static final int ERROR_VIEW_TYPE_CONTENT_EMPTY = 3;

    public void showErrorView(int errorViewType, OnClickListener clickListener){
        showErrorView(errorViewType, "", clickListener);
    }

    /**
     * 显示异常信息提示页
     */
    public void showErrorView(int errorViewType, String msg,  final OnClickListener clickListener) {
        // Each of the first three types shows one of the three error panels and hides the other
        // two; any other value, CONTENT_EMPTY included, leaves visibility and listeners as they
        // were.
        switch (errorViewType) {
            case ERROR_VIEW_TYPE_EMPTY:
                ll_error_empty.setVisibility(View.VISIBLE);
                ll_source_error.setVisibility(View.GONE);
                ll_net_error.setVisibility(View.GONE);
                // For the empty type the whole panel is clickable; the network and server types
                // bind the listener to their refresh button instead.
                ll_error_empty.setOnClickListener(clickListener);
                break;
            case ERROR_VIEW_TYPE_NET:
                ll_error_empty.setVisibility(View.GONE);
                ll_source_error.setVisibility(View.GONE);
                ll_net_error.setVisibility(View.VISIBLE);

                btn_refresh_net.setOnClickListener(clickListener);
                break;
            case ERROR_VIEW_TYPE_MSG:
                ll_error_empty.setVisibility(View.GONE);
                ll_source_error.setVisibility(View.VISIBLE);
                ll_net_error.setVisibility(View.GONE);
                btn_refresh_data.setOnClickListener(clickListener);
                break;
            case ERROR_VIEW_TYPE_CONTENT_EMPTY:

                break;
        }
    }

    /**
     * Also hides the empty-content panel, so one call clears everything that showErrorView and
     * showEmptyView can show.
     */
    public void hideErrorView() {
        ll_error_empty.setVisibility(View.GONE);
        ll_source_error.setVisibility(View.GONE);
        ll_net_error.setVisibility(View.GONE);
        ll_empty_view.setVisibility(View.GONE);
    }



    public void showEmptyView(int showType, int icon,int tipContent, OnClickListener clickListener) {
        // Resolves the tip from a string resource and passes it to the String overload.
        showEmptyView(showType,icon,mContext.getResources().getString(tipContent),clickListener);
    }

    public void showEmptyView(int showType, int icon,String tipContent,  final OnClickListener clickListener) {

        // Hides only the retry panel; a network or server error panel that is already visible
        // stays visible alongside the empty view.
        ll_error_empty.setVisibility(View.GONE);
        ll_empty_view.setVisibility(View.VISIBLE);

        tv_empty_tips.setText(tipContent);
        // The icon is set as the view's background, and tapping the icon runs the listener.
        iv_empty_icon.setBackgroundResource(icon);
        iv_empty_icon.setOnClickListener(clickListener);

    }

    public void hideEmptyView() {
        ll_empty_view.setVisibility(View.GONE);

    }

    /**
     * Each call builds a new adapter filled with four fixed entries, so repeated calls replace the
     * spinner's items instead of adding to them.
     */
    public void setSpinnerWithoutTitle(){
        tv_title.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        YourObjectSpinnerAdapter adapter = new YourObjectSpinnerAdapter();
        List<String> item = new ArrayList<>();
        item.add("1");
        item.add("2");
        item.add("3");
        item.add("4");
        adapter.addItems(item);
        spinner.setAdapter(adapter);
    }

    /**
     * Holds its items in mItems and uses two row layouts, one for the closed spinner and one for
     * the drop-down list, told apart by a string tag on each view.
     */
    private class YourObjectSpinnerAdapter extends BaseAdapter {
        private List<String> mItems = new ArrayList<String>();

        /**
         * 清除
         */
        public void clear() {
            mItems.clear();
        }

        /**
         * 添加一项
         */
        public void addItem(String item) {
            this.mItems.add(item);
        }

        /**
         * 添加多个
         */
        public void addItems(List<String> items) {
            this.mItems.addAll(items);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id stays tied to an item only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            View view = convertView;
            // A recycled view is reused only if it was inflated with the drop-down layout;
            // otherwise a fresh one is inflated and tagged.
            if (view == null
                    || !view.getTag().toString().equals("DROPDOWN")) {
                // Casts the context to Activity to get its inflater, so the title bar must be
                // created with an Activity context.
                view = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.toolbar_spinner_item_dropdown, parent, false);
                view.setTag("DROPDOWN");
            }

            TextView textView = (TextView) view
                    .findViewById(android.R.id.text1);
            textView.setText(getTitle(position));

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Same reuse check as getDropDownView, using the tag for the closed-state layout.
            if (view == null
                    || !view.getTag().toString().equals("NON_DROPDOWN")) {
                view = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.toolbar_spinner_item_actionbar, parent,
                        false);
                view.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) view
                    .findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            return view;
        }

        private String getTitle(int position) {
            // An out-of-range position yields an empty title instead of an exception.
            return position >= 0 && position < mItems.size() ? mItems.get(position) : "";
        }
    }
}
