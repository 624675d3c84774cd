/*
 * Lists the contacts of one watch and opens ContactDetailActivity to add or edit one. On every
 * resume the local Contacts table is emptied. The love-number contacts are then fetched, and only
 * after they are saved are the SOS contacts fetched and saved with type 2. After both succeed, the
 * list is rebuilt from the table and the adapter is refreshed. The list, the adapter and the
 * contact count are fields shared by the network callbacks, the click handlers and the row views.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.getContactsResponse;
import com.dorrinex.android.kidswatch.model.database.Contacts;
import com.dorrinex.android.kidswatch.model.database.ContactsDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsActivity extends XBaseFragmentActivity {

	public static final int PAGE_CHILDREN_LIST_MENU = 0;
	/**
	 * Type stored for rows from the love-number request; doSaveContactsList is called with the
	 * literal 1, so this constant must stay equal to it for the tag in updateContactsListView to
	 * match.
	 */
	public static final int TYPE_EDIT_LOVE = 1;
	public static final int TYPE_NO_EDIT_SOS = 2;
	
	private ListView mListView;
	/**
	 * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<Item> mListArray = new ArrayList<>();
	private Context mContext = null;

	private ChildrenListViewAdapter mCustomListAdapter;

	private String TAG = getClass().getSimpleName();
	/**
	 * Sum of the sizes of both fetched lists; the add button reads it to enforce the limit of 30.
	 */
	private int mMaxContact = 0;
	
	private long mWatchId = 0;
	public static String RESULT_ITEM_WATCH_ID = "result_item_watch_id";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contacts_watch);

		mContext = this;
		
		Intent intent = getIntent();
		// Falls back to -1 when the extra is absent; the value is sent unchanged to both requests
		// and to the detail screen.
		mWatchId = intent.getLongExtra("intent_watch_id", -1);	
		
		Button button_cloud_add_contact = (Button) findViewById(R.id.button_contacts_add);
		button_cloud_add_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: 25 love-number contacts plus 5 SOS contacts give 30, so a toast is
				// shown instead of opening the detail screen.
				if (mMaxContact >= 30){
					LocalUtils.showToast(mContext,getString(R.string.add_contact_max));
				}else {
					Intent intent = new Intent(mContext, ContactDetailActivity.class);
					intent.putExtra("intent_watch_id", mWatchId);
					// A contact id of -1 asks the detail screen for a new contact rather than an
					// existing one.
					intent.putExtra("intent_watch_contact_id", -1);
					startActivity(intent);					
				}
			}
		});

		// The adapter must exist before onResume runs, because the network callbacks end in
		// updateContactsListView, which calls notifyDataSetChanged on it.
		initUI(PAGE_CHILDREN_LIST_MENU);
		onChildrenListGridViewCreate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one.
		this.setIntent(intent);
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
		
		// Refetching on each resume makes changes made in ContactDetailActivity show up on return.
		getContacts();
	}
	
	/**
	 * Clears the table, then chains the two requests: love-number contacts first, then SOS
	 * contacts only on success. If either step fails, a toast is shown and mListArray keeps its
	 * previous rows even though the table was emptied.
	 */
	private void getContacts() {
		clearContactData();
		
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getLoveNumber(token, mWatchId, new Callback<getContactsResponse>() {
			@Override
			public void success(getContactsResponse calendarResponse, Response response) {
				if (calendarResponse.isFunctionOK()){
					// Saving with type 1 first resets mMaxContact, and the SOS request starts only
					// afterwards, so its count is added to a fresh total.
					doSaveContactsList(calendarResponse,1);
					getContactSosData();
				}else {
					ErrorCode.onHandlerErrorCode(ContactsActivity.this, calendarResponse.getResultCode());
					LocalUtils.showToast(mContext, calendarResponse.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				RetrofitError.Kind kind = retrofitError.getKind();
				// The toast shows the default server-error text followed by the ordinal of the
				// Retrofit error kind.
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
			}
		});
	}
	
	private void getContactSosData() {
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getSosContacts(token, mWatchId,"12", new Callback<getContactsResponse>() {
			@Override
			public void success(getContactsResponse calendarResponse, Response response) {
				if (calendarResponse.isFunctionOK()) {
					doSaveContactsList(calendarResponse,2);
					// The list is rebuilt only here, once both lists are in the table.
					updateContactsListView();
				}else {
					ErrorCode.onHandlerErrorCode(ContactsActivity.this, calendarResponse.getResultCode());
					LocalUtils.showToast(mContext, calendarResponse.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				RetrofitError.Kind kind = retrofitError.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT)+"error code:"+kind.ordinal()); 
			}
		});
	}
	
	private void clearContactData() {
		ContactsDao.clearData();
	}

	private void doSaveContactsList(getContactsResponse response, int type) {
		// A null response saves nothing and leaves the count as it was.
		if (response == null){
			return ;
		}
		// Type 1 restarts the count and any other type adds to it. Example: 5 love-number contacts
		// give 5, then 3 SOS contacts give 8.
		mMaxContact = (type == 1 ? 0 : mMaxContact) + response.getDataList().size();
		for (int i = 0 ;i < response.getDataList().size(); i++){
			Contacts info = new Contacts();
			info.setWatchId(mWatchId);
			info.setContactId(response.getContactId(i));
			info.setUserId(response.getUserId(i));
			info.setType(type);
			info.setAppNickName(response.getNickName(i));
			info.setAppAvatar(response.getAvatar(i));
			info.setAppMobile(response.getMobile(i));
			info.setShortcut(response.getShortcut(i));
			info.setReceive_sos(response.getReceive_sos(i));
			
			// Rows are only added here and never updated, so getContacts must clear the table
			// first to avoid duplicates on the next resume.
			info.save();
		}
	}
	private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.title_activity_contacts);
		}

	}

	private void initUI(int page) {
		initTitleBar();
	}


	private void onChildrenListGridViewCreate() {
		mListView = (android.widget.ListView) findViewById(R.id.children_list);

		mCustomListAdapter = new ChildrenListViewAdapter(mContext,
				R.layout.row_watch_contact_item, mListArray);
		mListView.setAdapter(mCustomListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The contact id was stored in the item's childId field when the list was built.
				long contact_id = mListArray.get(position).getChildId();

				Intent intent = new Intent(mContext,ContactDetailActivity.class);
				intent.putExtra("intent_watch_id",mWatchId);
				intent.putExtra("intent_watch_contact_id", contact_id);
				startActivity(intent);
			}
		});
		updateContactsListView();
	}

	/**
	 * Rebuilds the rows from whatever findAllContacts returns, mapping each record to one Item in
	 * order.
	 */
	private void updateContactsListView() {
		ContactsDao dao = new ContactsDao();
		List<Contacts> list = dao.findAllContacts();
		mListArray.clear();
		
		for (int i = 0; i< list.size(); i++){
			Contacts contacts = list.get(i);
			
			mListArray.add(new Item(contacts.getAppAvatar(), contacts.getAppNickName(), contacts.getAppMobile(), contacts.getContactId()));
			if (contacts.getType() == TYPE_EDIT_LOVE){
				// The index i matches the Item just added, because the list was cleared and
				// exactly one Item is added per record.
				mListArray.get(i).setTag(true);
			}else {
				mListArray.get(i).setTag(false);
			}
		}
		// The adapter holds the same list object, so this notification alone redraws the rows.
		mCustomListAdapter.notifyDataSetChanged();
	}

	/**
	 * Row adapter for mListArray; it keeps its own reference to the list passed in and reads items
	 * from it by position.
	 */
	public class ChildrenListViewAdapter extends ArrayAdapter<Item> {

		ArrayList<Item> data = new ArrayList<Item>();
		int layoutResourceId;
		Context context;

		public ChildrenListViewAdapter(Context context, int layoutResourceId,
									   ArrayList<Item> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder = null;

			// Inflates and caches the child views in a RecordHolder only when there is no recycled
			// row; recycled rows reuse the holder stored in their tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecordHolder();

				holder.txtName = (TextView) row.findViewById(R.id.item_name);
				holder.imageItem = (UrlImageView) row.findViewById(R.id.item_image);
				holder.txtMobile = (TextView) row.findViewById(R.id.item_mobile);
				holder.imageView = (ImageView) row.findViewById(R.id.item_tag);
				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}

			Item item = data.get(position);
			holder.txtName.setText(item.getTitle());
			holder.txtMobile.setText(item.getMobile());
			// Rows tagged true (love-number type) get the phone icon; all other rows get the app
			// icon.
			holder.imageView.setImageResource(item.getTag() ? R.drawable.contact_tag_phone : R.drawable.contact_tag_app);

			// Both the local cache path and the remote link are derived from the same stored
			// avatar value, and contact_detail_icon is passed for both drawable arguments.
			String fileName = WatchApplication.getInstance().getLocalAvatarFilePath(mContext, item.getImageUrl());
			String imageUri = WatchApplication.getInstance().getFileLink(item.getImageUrl());
			holder.imageItem.init(true, TAG);
			holder.imageItem.setImageUrl(imageUri, fileName, R.drawable.contact_detail_icon,
					R.drawable.contact_detail_icon, 1);
			
			return row;
		}

		class RecordHolder {
			TextView txtName;
			UrlImageView imageItem;
			TextView txtMobile;
			ImageView imageView;
		}
	}

	/**
	 * One list row: avatar, name, mobile and contact id, plus a flag read and written through
	 * getTag and setTag that is true only for love-number contacts.
	 */
	private class Item {

		String imageUrl;
		String title;
		String mobile;
		long childId;
		boolean canDel;

		public Item(String image, String title, String mobile, long childId) {
			this.imageUrl = image;
			this.title = title;
			this.mobile = mobile;
			this.childId = childId;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getMobile() {
			return mobile;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setMobile(String mobile){
			this.mobile = mobile;
		}

		public long getChildId() {
			return childId;
		}

		public void setChildId(long childId) {
			this.childId = childId;
		}

		public boolean getTag() {
			return canDel;
		}

		public void setTag(boolean canDel) {
			this.canDel = canDel;
		}
	}

	private View.OnClickListener listenerOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	};


	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			final String action = intent.getAction();

		}
	};

}
