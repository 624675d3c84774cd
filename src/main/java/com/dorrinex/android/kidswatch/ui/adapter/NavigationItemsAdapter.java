/*
 * Feeds four navigation drawer entries, each with an icon, a title and an optional badge. Badge
 * state lives in public static counters that any code can set, and getView reads them on each
 * redraw. A caller therefore changes a counter and then calls notifyDataSetChanged to show it.
 * selectItem records the current entry and redraws; getSelectedItemTitle maps that index back to
 * its title string. The position-2 badge is a bitmap drawn at runtime with the count written on
 * it.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

public class NavigationItemsAdapter extends ArrayAdapter<NavigationItemsAdapter.NavItem> {
    /**
     * Static, so shared by every instance; sWatchSimChanged drives the badge on position 1, and
     * sWatchNotifinication drives the count badge on position 2.
     */
    public static int sWatchNewMessage = 0;
    public static int sWatchNotifinication = 0;
    public static int sWatchSimChanged = 0;
    /**
     * Items live here rather than in ArrayAdapter's own storage, which is why getCount and getView
     * are overridden to read this list.
     */
    private ArrayList<NavItem> mDataset = new ArrayList<>();
    private int selectedItem = 0;
    /**
     * Title string resources in drawer order; positions 0 to 3 index this array.
     */
    private int[] menuArray = {R.string.item_home, R.string.item_watch_manager, R.string.item_information, R.string.item_settings};
    private Context mContext;

    public class NavItem {
        private int icon;
        private String title;

        public NavItem(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    public NavigationItemsAdapter(Context context) {
        // No items are handed to ArrayAdapter; they are kept in mDataset.
        super(context, R.layout.item_navigation);
        mContext = context;

        mDataset.add(new NavItem(R.drawable.ic_gps, context.getString(menuArray[0])));
        mDataset.add(new NavItem(R.drawable.ic_watch_management, context.getString(menuArray[1])));
        mDataset.add(new NavItem(R.drawable.ic_message, context.getString(menuArray[2])));
        mDataset.add(new NavItem(R.drawable.ic_settings, context.getString(menuArray[3])));
    }

    public void selectItem(int select) {
        selectedItem = select;
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectedItem;
    }

    public String getSelectedItemTitle() {
        // Any value outside 0 to 3 falls back to the first title.
        switch (selectedItem) {
            case 0: {
                return mContext.getString(menuArray[0]);
            }
            case 1: {
                return mContext.getString(menuArray[1]);
            }
            case 2: {
                return mContext.getString(menuArray[2]);
            }
            case 3: {
                return mContext.getString(menuArray[3]);
            }
            default: {
                return mContext.getString(menuArray[0]);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses convertView when given and otherwise inflates a row without a parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_navigation, null);
        }

        NavItem item = mDataset.get(position);

        if (item != null) {
            ImageView icon = (ImageView) v.findViewById(R.id.navigation_item_icon);
            TextView title = (TextView) v.findViewById(R.id.navigation_item_title);
            ImageView informationImg = (ImageView) v.findViewById(R.id.navigation_item_information);
            // Outside position 2, the badge shows only for position 1 while the SIM counter is
            // positive; position 2 is decided next by the notification counter. Example: with
            // sWatchSimChanged 1, position 1 shows the badge and positions 0 and 3 hide it.
            if (sWatchSimChanged > 0 && 1 == position)
                informationImg.setVisibility(View.VISIBLE);
            else if (2 != position)
                informationImg.setVisibility(View.INVISIBLE);
            if (2 == position) {
                if (sWatchNotifinication > 0) {
                    informationImg.setVisibility(View.VISIBLE);
                    // Counts above 99 show "99+"; for example, 150 draws 99+ and 7 draws 7.
                    if (sWatchNotifinication > 99){
                        drawNewBitmap(informationImg, "99+");
                    }
                    else
                        drawNewBitmap(informationImg, ""+sWatchNotifinication);
                } else {
                    informationImg.setVisibility(View.INVISIBLE);
                }
            }
            icon.setImageResource(item.getIcon());

            title.setText(item.getTitle());
            Resources resources = getContext().getResources();
            int transparent = resources.getColor(android.R.color.transparent);
            int selected = resources.getColor(R.color.navigation_selected_backgroundcolor);
            int unselected = resources.getColor(R.color.color_666666);
            int select = resources.getColor(R.color.color_666666);

            title.setTextColor(position == selectedItem ? select : unselected);
        }

        return v;
    }

    /**
     * Paints message_noti_int onto a new ARGB_8888 bitmap of the same size, writes the text on it
     * in bold white and sets the result on the given ImageView. Font size and text offsets scale
     * with screen height relative to 960 pixels.
     */
    private void drawNewBitmap(ImageView test, String meesage) {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.message_noti_int);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap bitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight());
        Rect dst = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, src, dst, paint);
        int baseResolutionY;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int currentResolutionX = dm.widthPixels;
        int currentResolutionY = dm.heightPixels;
        baseResolutionY = 960;
        float screenDensity = dm.density;
        float relativeRate = 1.0f;
        // Example: a 1920-pixel-high screen gives rate 2.0 and font 40; 1280 gives rate 1.33 and
        // font 27; 960 gives font 20.
        relativeRate = currentResolutionY / (float) baseResolutionY;
        int fontSize2dp = Math.round(20 * relativeRate);
        // Rounded separately from the font size, so offsets scale in whole steps: 1440 pixels
        // gives rate 1.5, font 30 and multiplier 2, while 1280 gives multiplier 1.
        int numSizeRelative = Math.round(relativeRate);
        int x = 15;
        int y = 20;
        // 抗锯齿相关
        int flag = Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG;
        Paint paint2 = new Paint(flag);
        paint2.setTextSize(fontSize2dp);
        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        paint2.setColor(Color.WHITE);
        // Three font-size bands choose the baseline. A size of 30 or more uses y; 23 to 29 adds 8,
        // and 22 or less adds 4. One-character text starts at x+1, and longer text starts further
        // left at x-7. Example at 1920 pixels: "7" is drawn at (32, 40) and "99+" at (16, 40).
        if (fontSize2dp >= 30) {
            if (meesage.length()<2)
                canvas.drawText(meesage, numSizeRelative * (x + 1), numSizeRelative * y, paint2);
            else
                canvas.drawText(meesage, numSizeRelative * (x-7), numSizeRelative * y, paint2);
        } else if ((fontSize2dp > 22) && fontSize2dp < 30) {
            if (meesage.length()<2)
                canvas.drawText(meesage, numSizeRelative * (x + 1), numSizeRelative * (y + 8), paint2);
            else
                canvas.drawText(meesage, numSizeRelative * (x-7), numSizeRelative * (y + 8), paint2);
        } else {
            if (meesage.length()<2)
                canvas.drawText(meesage, numSizeRelative * (x + 1), numSizeRelative * (y + 4), paint2);
            else
                canvas.drawText(meesage, numSizeRelative * (x-7), numSizeRelative * (y + 4), paint2);
        }
        canvas.save();
        canvas.restore();
        test.setImageBitmap(bitmap2);
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    public int getListViewHeight() {
        // Total pixel height of all entries; for example, four items with a 48 px item height give
        // 192.
        return getCount() * getContext().getResources().getDimensionPixelSize(R.dimen.nav_drawer_item_height);
    }
}
