/*
 * Shows a watch's alarm clocks as a list, reloads them from the server on every start, and sends
 * the whole list back whenever a row's switch is toggled or a row is deleted. All alarms live in
 * the static mListArray, which the edit screen can also change through alarmClockUpdate. Server
 * entries with fields r, t and p are parsed into Item objects with display strings, and
 * getAlarmClockListJsonStr turns the list back into the same JSON shape for upload. After a fetch,
 * the list view is rebuilt through a message posted to mHandler. Rows open the editor on tap, ask
 * to delete on long press, and slide sideways under a touch listener.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidObjectResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.StatusButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchAlarmListActivity extends XBaseFragmentActivity {

    public static String RESULT_ITEM_WATCH_ID = "result_item_watch_id";
    private Context mContext;

    /**
     * Read from the "intent_watch_id" extra, with -1 when it is absent, and passed on unchanged to
     * the edit screen.
     */
    private long mWatchId = 0;
    private String mWatchSerial;
    private String TAG = getClass().getSimpleName();

    /**
     * Static, so one list is shared by every instance of this screen and by the static helpers
     * below. Each Item's position is kept equal to its index, and the switch, delete and swipe
     * handlers look items up by it.
     */
    public static ArrayList<Item> mListArray = new ArrayList<Item>();
    private ListView mListView;
    public ChildrenListViewAdapter mCustomListAdapter;
    public Button mBtnAdd = null;
    
    public static final int TYPE_EDIT_LOVE = 1;
    public static final int TYPE_NO_EDIT_SOS = 2;
    private int mMaxContact = 0;
    private static final int UPDATE_UI = 1;
    
    /**
	 * 定义handler，进行UI同步控制
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Rebuilds the adapter and list view. The add button is hidden once there are three or
			// more alarms, and deleteWatchAlarm shows it again when the count drops below three.
			if (msg.what == UPDATE_UI) {
				Log.d(TAG, ", zhmchFFFFF, handleMessage, UPDATE_UI, ");
				onChildrenListGridViewCreate();
				if (mListArray.size() > 2) {
					mBtnAdd.setVisibility(View.GONE);
				}
			}
		}
	};

    private View.OnClickListener listenerOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.getId();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, ", zhmchFFFFF, onCreate");
        setContentView(R.layout.watch_alarm_list);
        mContext = this;
        mWatchId = getIntent().getLongExtra(
                "intent_watch_id",
                -1L);
        mWatchSerial = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
        mBtnAdd = (Button)findViewById(R.id.button_alarm_add);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Adding is refused with a toast once mMaxContact reaches 30.
                if (mMaxContact >= 30) {
                    LocalUtils.showToast(mContext, getString(R.string.add_contact_max));
                    return;
                }
                // An editIndex of -1 marks a new alarm, which alarmClockUpdate appends instead of
                // replacing a slot.
                startActivity(new Intent(mContext, WatchAlarmEditActivity.class).putExtra(
                        "intent_watch_id", mWatchId)
                        .putExtra("pajk_watchinfo_watch_sn", mWatchSerial)
                        .putExtra("alarmswitch", "")
                        .putExtra("editIndex", -1));
            }
        });
        
        // The adapter must exist before onStart runs, because onStart calls updateAlarmListView,
        // which uses mCustomListAdapter directly.
        initUI(0);
        onChildrenListGridViewCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, ", zhmchFFFFF, onStart");
        // First redraws whatever the shared list holds now, for example an item just added by the
        // edit screen. The server copy then replaces it when the fetch returns.
        updateAlarmListView();
        getWatchAlarmList();
        mCustomListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls read its extras.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, ", zhmchFFFFF, onResume");

    }

    /**
     * Fetches this watch's alarms using the serial and the saved user token. On success it clears
     * the shared list, rebuilds every Item with its display strings and schedules a UI rebuild. If
     * JSON parsing throws, any items added so far stay in the list and no rebuild is posted.
     */
    private void getWatchAlarmList() {
		Log.d(TAG, ", zhmchFFFFF, getWatchAlarmList");
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getWatchAlarm(mWatchSerial, token, new retrofit.Callback<VoidObjectResponse>() {
				@Override
				public void success(VoidObjectResponse resp, Response response) {
					Log.d(TAG, ", zhmch, getWatchAlarmList, service.getWatchAlarm, success");
					hideLoadingView();
					
					try {
						// The response data must print as a JSON array text for this parse to
						// work.
						JSONArray array = new JSONArray(resp.getData().toString());
						mListArray.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jb = (JSONObject)array.get(i);
							/*
							{
								"r":"1234567", //repeat
								"t":"0830",	//time
								"p":1
							}
							*/
							String repeatStr = jb.getString("r");
							String timeStr = jb.getString("t");
							Long switchL = jb.getLong("p");
							Log.d(TAG, ", zhmch, getWatchAlarmList, service.getWatchAlarm, success, resp.getData().toString() = " + resp.getData().toString());
							Log.d(TAG, ", zhmch, getWatchAlarmList, service.getWatchAlarm, success\n r = "
									+ repeatStr + ", t = " + timeStr + ", p= " + switchL);
							
							Item itm = new Item(repeatStr, timeStr, switchL);
							itm.setTimeStr(timeStr);
							// Splits the time into hour and minute strings, for example "0830"
							// into "08" and "30", so the time must have at least two characters.
							String hour = timeStr.substring(0, 2);
							String min = timeStr.substring(2);
							// Hours below 12 are shown as AM and unchanged, so "0830" becomes AM
							// "08:30" and "0005" becomes AM "00:05".
							if (Integer.parseInt(hour) < 12) {
								itm.setPmAmStr(getResources().getString(R.string.text_am));
								itm.setTimeStrShow(hour + ":" + min);
							} else {
								itm.setPmAmStr(getResources().getString(R.string.text_pm));
								// Hour 12 stays 12, and other PM hours are taken modulo 12 and
								// padded to two digits. For example, "1345" gives 13 % 12 = 1,
								// shown as PM "01:45", and "1200" is shown as PM "12:00".
								int pmHour = Integer.parseInt(hour) == 12 ? 12 : Integer.parseInt(hour) % 12;
								itm.setTimeStrShow((pmHour < 10 ? "0" + pmHour : pmHour + "") + ":" + min);
							}
							itm.setRepeatStr(repeatStr);
							String repeatShow = "";
							// Each '1' at index j adds the j-th short weekday name from
							// arrWeekShort, separated by commas, so "1010000" gives the names at
							// indexes 0 and 2. A mask with no '1' gets the fixed no-repeat label.
							for (int j = 0; j < repeatStr.length(); j++) {
								if (repeatStr.charAt(j) == '1') {
									if (!repeatShow.equals("")) {
										repeatShow = repeatShow + ",";
									}
									repeatShow = repeatShow + getResources().getStringArray(R.array.arrWeekShort)[j];
								}
							}
							if ("".equals(repeatShow)) {
								itm.setRepeatStrShow("不重复");
							} else {
								itm.setRepeatStrShow(repeatShow);
							}
							itm.setSwitchL(switchL);
							// The position is set to the loop index, so it matches the item's
							// index in the freshly cleared list.
							itm.setPosition(i);
							mListArray.add(itm);
						}
						// Drops any pending rebuild and posts a new one with no delay, so replies
						// that arrive back to back cause only one rebuild for the latest list.
						mHandler.removeMessages(UPDATE_UI);
						mHandler.removeCallbacksAndMessages(null);
						mHandler.sendEmptyMessageDelayed(UPDATE_UI,
								0);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d(TAG, ", zhmch, getWatchAlarmList, service.getWatchAlarm, success, resp.getData().toString() = e = " + e.getMessage());
					}

				}

				@Override
				public void failure(RetrofitError error) {
					android.util.Log.d(TAG, ", zhmch, getWatchAlarmList, service.getWatchAlarm, failure, error = " + error.toString());
					// On a network or HTTP failure the error text is shown as a toast and the list
					// keeps its current contents.
					ToastUtil.showShortToast(error.toString());
					hideLoadingView();
				}
			});
    }
    
    /**
     * Uploads the whole shared list as JSON, together with the watch serial and user id. On
     * success it redraws the list and shows the server message if isFunctionOK is false. On
     * failure it shows the default server error. The serial parameter hides the field with the
     * same name.
     */
    private void updateWatchAlarmList(final Context context, final XBaseFragmentActivity activity, String mWatchSerial) {		
		long uid = SharedPreferenceUtil.getUid(context);
		String josnStr = "";
		SharedPreferenceUtil.getUserToken(context);
		
		NetWorkService service12 = ProcessorHelper
				.createWebHookService();
		josnStr = getAlarmClockListJsonStr();
		Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, jsonStr = " + josnStr);
		Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, mWatchSerial = " + mWatchSerial
				+ ", jsonStr = " + josnStr + ", userId = " + uid);
		service12.setAlarmClockConfig(mWatchSerial,
				josnStr, uid + "", new retrofit.Callback<VoidResponse>() {

					@Override
					public void success(VoidResponse obj, Response arg1) {
						Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, success");
						Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, success");
						activity.hideLoadingView();
						updateAlarmListView();
						if (!obj.isFunctionOK()) {
							LocalUtils.showToast(context, obj.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, failure");
						Log.d(TAG, ", zhmchFFFFF, updateWatchAlarmList, service.setAlarmClockConfig, failure");
						activity.hideLoadingView();
						// The number in the toast is the error kind's position in
						// RetrofitError.Kind.
						RetrofitError.Kind k = arg0.getKind();
						LocalUtils.showToast(context, context
								.getString(R.string.server_error_DEFAULT)
								+ "error code:" + k.ordinal());
					}

				});
	}    
    
    private void initUI(int type) {
        initTitleBar();
    }
    
    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.text_watch_alarm_title);
        }
    }
    
    
    /**
     * Creates a new adapter over the shared list and registers the click, touch and long-press
     * listeners again. It runs from onCreate, the handler and deleteWatchAlarm. The adapter holds
     * the list by reference, so later changes appear after a notify call.
     */
    private void onChildrenListGridViewCreate() {
        mCustomListAdapter = null;
        // 设置listview适配器
        mListView = (ListView)findViewById(R.id.watch_alarm_list);

        mCustomListAdapter = new ChildrenListViewAdapter(mContext, R.layout.row_watch_alarm_item, mListArray);
        mListView.setAdapter(mCustomListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long id) {
                Log.d(TAG, ", zhmchFFFFF, mListView.setOnItemClickListener, onItemClick");
                // Passes the raw repeat mask, time and switch, with the row index as editIndex, so
                // the editor can replace this slot through alarmClockUpdate.
                String repeatStr = mListArray.get(arg2).getRepeatStr();
                String timeStr = mListArray.get(arg2).getTimeStr();
                long switchL = mListArray.get(arg2).getSwitchL();
                Intent intent = new Intent(mContext, WatchAlarmEditActivity.class);
                intent.putExtra("intent_watch_id", mWatchId)
                		.putExtra("pajk_watchinfo_watch_sn", mWatchSerial)
                		.putExtra("alarmswitch", switchL)
                        .putExtra("repeatStr", repeatStr)
                        .putExtra("timeStr", timeStr)
                		.putExtra("alarmswitch", switchL)
                		.putExtra("editIndex", arg2);
                Log.d(TAG, ", zhmchFFFFF, repeatStrShow = " + mListArray.get(arg2).getRepeatStrShow());
                startActivity(intent);
            }
        });
        // 横向滑动列表行；direct 为 -1 表示该行停留在滑开状态
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private int mDownX = 0;
            private int mDownY = 0;
            private int mLastMoveX = 0;
            private int mMoveChangeDirectMax = 400;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = Math.round(event.getX());
                    mDownY = Math.round(event.getY());
                    mLastMoveX = mDownX;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int ex = Math.round(event.getX());
                    int ey = Math.round(event.getY());
                    ListView listView = (ListView)v;
                    // The row is found from the touch-down point, so the whole gesture acts on the
                    // row first touched even if the finger leaves it.
                    int f_position = listView.pointToPosition(mDownX, mDownY);
                    boolean f_bool = f_position >= 0 ? true : false;

                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    // Leaves the gesture alone when the down point is over no row or the row index
                    // lies outside the list's size.
                    if (f_position < 0 || (f_position - firstVisiblePosition) >= mListArray.size() || !f_bool) {
                        return false;
                    }

                    View child = listView.getChildAt(f_position - firstVisiblePosition);
                    // A left drag of more than 400 px is snapped back to exactly 400. For example,
                    // down at 600 and last at 100 scrolled the row 500 px during the moves;
                    // scrollBy(100 - 600 + 400) = scrollBy(-100) leaves it open by 400, and the
                    // row is marked -1.
                    if (mDownX - mLastMoveX > mMoveChangeDirectMax) {
                        child.scrollBy(mLastMoveX - mDownX + mMoveChangeDirectMax, 0);
                        ((Item) mListView.getAdapter().getItem(f_position)).setDirect(-1);
                    } else if (mLastMoveX - mDownX > 1
                            && ((Item) mListView.getAdapter().getItem(f_position)).getDirect() == -1) {
                        // A right drag on an open row closes it. For example, down at 100 and last
                        // at 300 already scrolled -200; scrollBy(200 - 400) adds -200, cancelling
                        // the 400 px opening, and the row is marked 0.
                        child.scrollBy(mLastMoveX - mDownX - mMoveChangeDirectMax, 0);
                        ((Item) mListView.getAdapter().getItem(f_position)).setDirect(0);
                    } else if (mDownX - mLastMoveX < mMoveChangeDirectMax) {
                        // A shorter left drag is undone. For example, down at 600 and last at 400
                        // scrolled 200 px, and scrollBy(-200) puts the row back.
                        child.scrollBy(mLastMoveX - mDownX, 0);
                    }

                    return false;
                case MotionEvent.ACTION_MOVE:
                    ex = Math.round(event.getX());
                    ListView listViewM = (ListView)v;
                    f_position = listViewM.pointToPosition(mDownX, mDownY);
                    f_bool = f_position >= 0 ? true : false;

                    firstVisiblePosition = listViewM.getFirstVisiblePosition();
                    if (f_position < 0 || (f_position - firstVisiblePosition) >= mListArray.size() || !f_bool) {
                        return false;
                    }

                    // 已滑开的行不再左滑，未滑开的行不再右滑
                    if (mDownX > ex && ((Item) mListView.getAdapter().getItem(f_position)).getDirect() == -1) {
                        return false;
                    }
                    if (mDownX < ex && ((Item) mListView.getAdapter().getItem(f_position)).getDirect() != -1) {
                        return false;
                    }

                    child = listViewM.getChildAt(f_position - firstVisiblePosition);
                    // Scrolls by the change since the last move event, which is positive when the
                    // finger moves left. Updating mLastMoveX keeps each event from adding earlier
                    // movement again.
                    child.scrollBy(mLastMoveX - ex, 0);
                    mLastMoveX = ex;

                    return false;
                }

                return false;
            }
        });

        // Returning true consumes the long press, so the tap listener does not also open the
        // editor.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {@Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
            	Log.d(TAG, ", zhmchFFFFF, mListView, onItemLongClick");
            	deleteWatchAlarmDialog(arg2);
                return true;
            }
        });
        updateAlarmListView();
    }


    /**
     * Asks for confirmation and deletes the row at the given index only if the user taps OK.
     * Cancel just closes the dialog.
     */
    private void deleteWatchAlarmDialog(final int arg2) {
        Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarmDialog, position = " + arg2);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除该闹钟?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	deleteWatchAlarm(arg2);
            	dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * 更新闹钟列表显示
     */
    public void updateAlarmListView() {
        // Needs mCustomListAdapter to already exist, so it must run after
        // onChildrenListGridViewCreate.
        mCustomListAdapter.notifyDataSetChanged();
    }
    
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    /**
     * Draws each alarm row from the shared list and reuses inflated rows through RecordHolder. It
     * also attaches switch and delete handlers that find their Item through the position stored on
     * the widget.
     */
    public class ChildrenListViewAdapter extends ArrayAdapter<Item> {

        Context context;
        int layoutResourceId;
        ArrayList<Item> data = new ArrayList<Item>();

        public ChildrenListViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RecordHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.checkSwitchButton = (CheckSwitchButton)row.findViewById(R.id.check_swithc_btn_swtich_saving);
                holder.txtCheckOpen = (TextView)row.findViewById(R.id.tv_switch_openshow);
                holder.txtCheckClose = (TextView)row.findViewById(R.id.tv_switch_closeshow);
                row.setTag(holder);
            } else {
                holder = (RecordHolder)row.getTag();
            }

            // Writes the row index into the item on every bind, keeping position equal to the
            // index that handlers use later.
            final Item item = data.get(position);
            item.position = position;
            WatchApplication.getInstance();
            WatchApplication.getLocalAvatarFilePath(mContext, item.getImageUrl());
            holder.txtAmPm = (TextView)row.findViewById(R.id.tv_ampm);
            holder.txtTime = (TextView)row.findViewById(R.id.tv_time);
            holder.txtRepeat = (TextView)row.findViewById(R.id.tv_repeat);
            holder.deleteBtn = (StatusButton)row.findViewById(R.id.deleteBtn);
            
			holder.txtAmPm.setText(item.getPmAmStr());
			holder.txtTime.setText(item.getTimeStrShow());
			holder.txtRepeat.setText(item.getRepeatStrShow());
			
            // Only a switch value of 1 counts as on. Any other value shows the switch off and the
            // "closed" label.
            if (item.getSwitchL() == 1) {
            	holder.checkSwitchButton.setChecked(true);
            } else {
            	holder.checkSwitchButton.setChecked(false);
            }
            
            if (item.getSwitchL() == 1) {
            	holder.txtCheckOpen.setVisibility(View.VISIBLE);
            	holder.txtCheckClose.setVisibility(View.INVISIBLE);
			} else {
				holder.txtCheckOpen.setVisibility(View.INVISIBLE);
            	holder.txtCheckClose.setVisibility(View.VISIBLE);
			}
            
            // The position is stored on the widget because recycled rows change items. The
            // listener reads it back instead of capturing a fixed index.
            holder.checkSwitchButton.setPosition(item.getPosition());
            // Acts only when the new checked state differs from the stored switch value. It then
            // saves 1 or 0, uploads the whole list and redraws, so calls that set the same state
            // again do not trigger an upload.
            holder.checkSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                	Log.d(TAG, ", zhmchFFFFF, onCheckedChanged"
                			+ ", will: doSaveWatchAlarmList, item.getSwitchL() = " + item.getSwitchL()
                			+ ", isChecked = " + arg1);
                	CheckSwitchButton csb = (CheckSwitchButton)arg0;
                	Item uafItem = mListArray.get((int)csb.getPosition());
                	// Goes ahead only if the item at that index still carries the same position,
                	// which guards against an index that no longer matches the list.
                	if (csb.getPosition() == uafItem.getPosition()) {
                		if ((uafItem.getSwitchL() == 1) != arg1) {
                			uafItem.setSwitchL(arg1 ? 1 : 0);
                            updateWatchAlarmList(WatchApplication.getAppContext(),
            						(XBaseFragmentActivity) mContext , mWatchSerial);
                            mCustomListAdapter.notifyDataSetInvalidated();
                		}
                	}
                }
            });
            
            holder.deleteBtn.setPosition(item.getPosition());
            // This button deletes at once through deleteWatchAlarm, with no confirmation dialog,
            // unlike a long press.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StatusButton sb = (StatusButton)v;
					deleteWatchAlarm(sb.getPosition());
				}
			});

            return row;
        }
        
        class RecordHolder {
            TextView txtAmPm;
            TextView txtTime;
            TextView txtRepeat;
            TextView txtCheckOpen;
            TextView txtCheckClose;
            CheckSwitchButton checkSwitchButton;
            StatusButton deleteBtn;
        }
    }

    /**
     * One alarm row. For alarms it holds the repeat mask, HHMM time and switch value, plus AM/PM
     * and display strings filled in by getWatchAlarmList. It also holds the list index (position)
     * and the swipe state (direct).
     */
    static public class Item implements Serializable {

        boolean canDel;
        String repeatStr;
        String timeStr;
        long switchL;
        String imageUrl;
        String mobile;
        long childId;
        String PmAmStr;
        long alarmId;
        String repeatStrShow;
        String timeStrShow;
        long position;
        /**
         * Swipe state: -1 means the row is slid open. 0, the default, means it is closed.
         */
        long direct;
        
        public long getDirect() {
			return direct;
		}

		public void setDirect(long direct) {
			this.direct = direct;
		}

		public long getPosition() {
			return position;
		}

		public void setPosition(long position) {
			this.position = position;
		}

		public void setSwitchL(long switchL) {
			this.switchL = switchL;
		}

		public boolean isCanDel() {
            return canDel;
        }

        public void setCanDel(boolean canDel) {
            this.canDel = canDel;
        }

        public String getTimeStrShow() {
			return timeStrShow;
		}

		public void setTimeStrShow(String timeStrShow) {
			this.timeStrShow = timeStrShow;
		}

		public String getRepeatStrShow() {
			return repeatStrShow;
		}

		public void setRepeatStrShow(String repeatStrShow) {
			this.repeatStrShow = repeatStrShow;
		}

		public long getSwitchL() {
            return switchL;
        }
        
   
        public String getRepeatStr() {
			return repeatStr;
		}

		public void setRepeatStr(String repeatStr) {
			this.repeatStr = repeatStr;
		}

		public long getAlarmId() {
            return alarmId;
        }

        public void setAlarmId(long alarmId) {
            this.alarmId = alarmId;
        }

        public String getPmAmStr() {
            return PmAmStr;
        }

        public void setPmAmStr(String pmAmStr) {
            PmAmStr = pmAmStr;
        }

        public String getTimeStr() {
            return timeStr;
        }

        public void setTimeStr(String timeStr) {
            this.timeStr = timeStr;
        }

        public Item(String uid, String name, String mobile, long chid) {
            super();
            this.imageUrl = uid;
            this.mobile = mobile;
            this.childId = chid;
        }

        /**
         * alarmClockUpdate uses this constructor. The display strings and AM/PM stay null, and
         * position stays 0, until getWatchAlarmList rebuilds the list.
         */
        public Item(String repeatStr, String timeStr, long p) {
            super();
            this.repeatStr = repeatStr;
            this.timeStr = timeStr;
            this.switchL = p;
        }
        
        public Item(String repeatStr, String timeStr) {
            super();
            this.repeatStr = repeatStr;
            this.timeStr = timeStr;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public long getChildId() {
            return childId;
        }

        public void setChildId(long childId) {
            this.childId = childId;
        }

        /**
         * getTag and setTag are another way to read and write canDel.
         */
        public boolean getTag() {
            return canDel;
        }

        public void setTag(boolean canDel) {
            this.canDel = canDel;
        }
    }

    /**
     * Removes the first item whose position equals the argument, then renumbers the rest 0..n-1,
     * rebuilds the list view and uploads the remaining list. For example, deleting position 1 of
     * 0, 1, 2 leaves two items numbered 0 and 1. If no position matches, the list still gets
     * renumbered and uploaded unchanged.
     */
    private void deleteWatchAlarm(long postion) {
    	Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarm, position = " + postion);
    	Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarm, position = " + postion);
    	Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarm, mListArray = " + mListArray);
    	for (int i = 0; i < mListArray.size(); i++) {
    		Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarm, mListArray[" + i + "].position = " + mListArray.get(i).getPosition());
    	}
    	for (Item itmTmp : mListArray) {
    		if (itmTmp.getPosition() == postion) {
    			// The loop must break right after removing, because going on with the for-each
    			// iterator after a remove would throw ConcurrentModificationException.
    			mListArray.remove(itmTmp);
    			mCustomListAdapter.notifyDataSetInvalidated();
    			break;
    		}
    	}
    	// Brings the add button back below three alarms, which mirrors the handler that hides it
    	// at three.
    	if (mListArray.size() < 3) {
			mBtnAdd.setVisibility(View.VISIBLE);
		}
    	for (int j = 0; j < mListArray.size(); j++) {
    		mListArray.get(j).setPosition(j);
    	}
    	Log.d(TAG, ", zhmchFFFFF, deleteWatchAlarm, after mListArray.remove, mListArray = " + mListArray);
    	onChildrenListGridViewCreate();
        updateWatchAlarmList(WatchAlarmListActivity.this,
				(XBaseFragmentActivity) mContext , mWatchSerial);
    }
    
    /**
     * @param repeatStr
     *            7位0,1组成的串
     * @param timeStr
     *            时间
     * @param switchStr
     *            开关，0,1
     * @param editIndex
     *            索引，-1为新加的，需要添加到列表，其他为修改已有的
     */
    public static void alarmClockUpdate(String repeatStr, String timeStr, String switchStr, int editIndex) {
    	// A switch string of "1" gives 1, and anything else gives 0. A non-negative editIndex
    	// replaces that slot in place and keeps the order, so it must be less than the list size.
    	// This method only changes the shared list and uploads nothing.
    	Log.d("WatchAlarmListActivity", ", zhmchFFFFF, alarmClockUpdate, editIndex = " + editIndex);
    	long lon = switchStr.equals("1") ? 1 : 0;
    	Item itmTmp = new Item(repeatStr, timeStr, lon);
    	if (editIndex == -1) {
			mListArray.add(itmTmp);
		} else {
			mListArray.remove(editIndex);
			mListArray.add(editIndex, itmTmp);
		}
    }
    
    /**
     * 拿到格式化后的字符串，用于更新闹钟列表
     */
	public static String getAlarmClockListJsonStr() {
		// Builds the array text by joining strings, with commas only between items, so an empty
		// list gives "[]". One item with "1000000", "0830" and switch 1 gives
		// [{"r":"1000000","t":"0830","p":1}], the same shape getWatchAlarmList parses.
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		for (int i = 0; i < mListArray.size(); i++) {
			Item itemTmp = mListArray.get(i);
			sb.append(i == mListArray.size() - 1 ? ("{\"r\":\"" + itemTmp.getRepeatStr() + "\",\"t\":\"" + itemTmp.getTimeStr() + "\",\"p\":" + itemTmp.getSwitchL() + "}") : ("{\"r\":\"" + itemTmp.getRepeatStr() + "\",\"t\":\"" + itemTmp.getTimeStr() + "\",\"p\":" + itemTmp.getSwitchL() + "},"));
		}
		sb.append("]");

		return sb.toString();
	}
	
}
