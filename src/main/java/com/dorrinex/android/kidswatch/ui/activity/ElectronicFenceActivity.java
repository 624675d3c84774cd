/*
 * Shows a 2D AMap map centered on MapCons.SHANGHAI at zoom 12, with a translucent circle drawn
 * around that point. A title-bar button opens a popup menu whose items change the circle's radius.
 * The activity lifecycle calls are forwarded to the MapView so the map view follows this
 * activity's lifecycle.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.MapCons;

public class ElectronicFenceActivity extends XBaseFragmentActivity implements
		PopupMenu.OnMenuItemClickListener {

	private Context mContext = null;

	private MapView mapView;
	private AMap aMap;
	private Circle circle;

	/**
	 * Used as the alpha of Color.argb with RGB 1,1,1, giving a nearly black fill and stroke at 50
	 * of 255 opacity.
	 */
	private final static int CIRCLE_FILLCOLOR = 50;
	private final static int CIRCLE_STROKECOLOR = 50;
	private final static int CIRCLE_STROKEWIDTH = 10;
	/**
	 * Base radius; the menu's choices are fractions or multiples of it.
	 */
	private final static int CIRCLE_RADIUS = 4000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_fence_layout);

		if (mContext == null) {
			mContext = ElectronicFenceActivity.this;
		}

		setSpinnerWithoutTitle();

		mapView = (MapView) findViewById(R.id.map);
		// The MapView receives the saved state before init asks it for the map.
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void showLeftBack() {
		super.showLeftBack();
		TitleBarView titleBarView = getTitleBar();
		if (titleBarView != null) {
			titleBarView.setLeftIcon(R.drawable.titlebar_back,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
	}

	@Override
	public void onTitleBarCreated() {
		getTitleBar().setRightButton(
				getString(R.string.electronic_fence_menu_title),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showMenu(v);
					}
				});
	}

	public void showMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.inflate(R.menu.menu_electronic_fence);
		popupMenu.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void init() {
		// The null check makes the camera move and circle setup run only once per activity
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {

		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapCons.SHANGHAI, 12));

		circle = aMap.addCircle(new CircleOptions()
				.center(MapCons.SHANGHAI)
				.radius(CIRCLE_RADIUS)
				.strokeColor(
						Color.argb(CIRCLE_STROKECOLOR, 1, 1, 1))
				.fillColor(
						Color.argb(CIRCLE_FILLCOLOR, 1, 1, 1))
				.strokeWidth(CIRCLE_STROKEWIDTH));

	}

	/**
	 * Does nothing before setUpMap has created the circle; isChecked is not read.
	 */
	public void setCircleChanged(int radius, boolean isChecked) {
		if (circle == null) {
			return;
		}

		circle.setRadius(radius);

		// Asks the map to redraw so the new radius shows.
		aMap.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// With a base of 4000 the three items set the radius to 4000/4 = 1000, 4000*3/4 = 3000 and
		// 4000*5/4 = 5000; unknown ids return false so other handlers may process them.
		switch (item.getItemId()) {
		case R.id.saferegion_radius100:
			setCircleChanged(CIRCLE_RADIUS / 4, false);
			return true;
		case R.id.saferegion_radius300:
			setCircleChanged(CIRCLE_RADIUS * 3 / 4, false);
			return true;
		case R.id.saferegion_radius500:
			setCircleChanged(CIRCLE_RADIUS * 5 / 4, false);
			return true;
		default:
			break;
		}
		return false;
	}

}
