/*
 * Shows a list of five hard-coded entries, each with an id, a name and a phone number, through a
 * SimpleAdapter. onCreate first installs a key filter on the list in initViews, then builds the
 * rows in initDatas. No alarm data is read or saved here.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闹钟
 *
 */
public class AlarmClockActivity extends XBaseFragmentActivity {
	private ListView mAlarmsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarm_clock_list);

		initViews();
		initDatas();
	}

	private void initViews() {
		mAlarmsList = (ListView) findViewById(R.id.id_listview_list);
		mAlarmsList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes key events that are ACTION_MULTIPLE or repeated more than once; all
				// others pass on to the list. For example, a held key's second repeat (count 2) is
				// swallowed, but its first repeat (count 1) is not.
				return event.getAction() == KeyEvent.ACTION_MULTIPLE
						|| event.getRepeatCount() > 1;
			}
		});

	}

	/**
	 * Row view ids in the same order as the keys "id", "name" and "phone". SimpleAdapter pairs
	 * them by position, so "name" fills sai_name.
	 */
	private int[] items_new = new int[]{R.id.sai_id, R.id.sai_name, R.id.sai_phone};

	private void initDatas() {
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "001");
		map.put("name", "张三");
		map.put("phone", "10000000001");
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "002");
		map1.put("name", "李四");
		map1.put("phone", "10000000002");
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("id", "003");
		map2.put("name", "张二虎");
		map2.put("phone", "10000000003");
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("id", "004");
		map3.put("name", "李老大");
		map3.put("phone", "10000000004");
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("id", "005");
		map4.put("name", "王老二");
		map4.put("phone", "10000000005");
		datas.add(map);
		datas.add(map1);
		datas.add(map2);
		datas.add(map3);
		datas.add(map4);
		// Each map becomes one simple_adapter_item row, shown in the order the maps were added
		// (001 to 005).
		SimpleAdapter simple = new SimpleAdapter(this, datas,
				R.layout.simple_adapter_item, new String[]{"id", "name",
				"phone"}, items_new);
		// Same view id as mAlarmsList, so the adapter goes on the list that already has the key
		// filter.
		ListView listView = (ListView) findViewById(R.id.id_listview_list);
		listView.setAdapter(simple);
	}
}
