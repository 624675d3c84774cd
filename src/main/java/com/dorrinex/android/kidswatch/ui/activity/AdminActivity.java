/*
 * Lists the users bound to one watch and lets the current user unbind one of them by tapping its
 * row. Each onResume asks the server for the bound users with getNorBindUser. A good reply
 * replaces bindUserModels, and updateContactsListView then rebuilds mListArray from it. The
 * adapter shares that same mListArray object, so the rows on screen change with it. A tap sends
 * unbindWatch for that row's id. If the server accepts it, getMyWatches reloads the account's
 * watches into WatchDao and the activity finishes with RESULT_OK.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dorrinex.android.kidswatch.model.bean.BindUserModel;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdminActivity extends XBaseFragmentActivity
{
    public static final int PAGE_CHILDREN_LIST_MENU = 0;//子女管理列表

    public static String RESULT_ITEM_WATCH_ID = "result_item_watch_id";

    /**
     * Watch id read in onCreate from the "intent_watch_id" extra, -1 when the extra is absent. It
     * is sent as a decimal string to getNorBindUser, as a long to unbindWatch, and passed on to
     * ContactDetailActivity.
     */
    private long mWatchId = 0;
    private long mId = 0;

    /**
     * 显示子女 item list
     */
    private ListView mListView;

    /**
     * 子女中item list 的数组
     */
    private ArrayList<Item> mListArray = new ArrayList<>();

    /**
     * 子女中item list 的adapter
     */
    private ChildrenListViewAdapter mCustomListAdapter;

    private Context mContext;

    /**
     * Runtime simple class name, here "AdminActivity". It is handed to UrlImageView.init for every
     * row the adapter binds.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 电话本的最大联系人数
     */
    private int mMaxContact = 0;


    /**
     * Holds the data list of the latest successful bound-user reply. doSaveContactsList replaces
     * its contents and updateContactsListView copies from it.
     */
    private ArrayList<BindUserModel.DataBean> bindUserModels = new ArrayList<BindUserModel.DataBean>();

    public AdminActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_admin);

        mContext = this;

        mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
        mId = getIntent().getLongExtra("intent_watch_key_id", -1);

        // The add button is hidden here, yet its listener stays attached. It opens
        // ContactDetailActivity for the same watch with contact id -1 unless mMaxContact is above
        // 10.
        Button btn = (Button) this.findViewById(R.id.button_contacts_add);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only strictly more than 10 blocks the add. At 10 the detail screen still opens,
                // and at 11 the add_contact_max toast shows instead.
                if (mMaxContact > 10)
                {
                    LocalUtils.showToast(mContext, AdminActivity.this.getString(R.string.add_contact_max));
                }
                else
                {
                    Intent intent = new Intent(mContext, ContactDetailActivity.class);
                    intent.putExtra("intent_watch_id", mWatchId);
                    intent.putExtra("intent_watch_contact_id", -1);
                    startActivity(intent);
                }
            }
        });
        initUI(PAGE_CHILDREN_LIST_MENU);

        // Builds the list and adapter before onResume can fetch anything. Its first
        // updateContactsListView call therefore sees an empty bindUserModels and shows no rows.
        onChildrenListGridViewCreate();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // getIntent now returns the newest intent, but mWatchId and mId were read in onCreate and
        // are not read again here.
        setIntent(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The bound users are fetched again on every resume, including each return from
        // ContactDetailActivity, so the list follows server changes.
        getContacts();
    }

    private void getContacts()
    {

        // Shows a loading view that both callbacks hide before doing anything else. The call sends
        // the watch id as a string, the stored user token and the fixed value 1.
        showLoadingView(mContext.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().getNorBindUser(mWatchId + "", token, 1, new Callback<BindUserModel>()
        {


            @Override
            public void success(BindUserModel bindUserModel, Response response)
            {
                hideLoadingView();

                // A reply the server marks as failed only shows its result message. The current
                // rows stay as they were.
                if (bindUserModel.isFunctionOK())
                {
                    doSaveContactsList(bindUserModel);
                    updateContactsListView();

                }
                else
                {
                    LocalUtils.showToast(mContext, bindUserModel.getResultMsg());

                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                hideLoadingView();
                // The toast ends with the ordinal of Retrofit's RetrofitError.Kind. For example, a
                // NETWORK error, the first constant, shows "error code:0".
                RetrofitError.Kind ac_value = error.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + ac_value.ordinal());
            }
        });
    }

    private void doSaveContactsList(BindUserModel bindWatchResponse)
    {
        // Clearing before addAll makes each reply replace the stored users instead of appending to
        // them, so repeated resumes do not duplicate rows.
        bindUserModels.clear();
        bindUserModels.addAll(bindWatchResponse.getData());
    }

    private void initTitleBar()
    {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null)
        {

            titleBarView.setTitle(R.string.admin_watch_choose);


        }
    }

    private void initUI(int page)
    {
        initTitleBar();

    }

    /*********************************************************/
    /****************子女管理界面*****************************/
    private void onChildrenListGridViewCreate()
    {
        mListView = (ListView) findViewById(R.id.children_list);

        // The adapter gets mListArray itself rather than a copy. In-place changes plus
        // notifyDataSetChanged are therefore enough to refresh it, and assigning a new list to the
        // field would leave the adapter on the old one.
        mCustomListAdapter = new AdminActivity.ChildrenListViewAdapter(mContext
                , R.layout.row_watch_contact_item
                , mListArray);
        mListView.setAdapter(mCustomListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The position indexes mListArray, which holds the rows in the order the adapter
                // shows them.
                Item temp_item = mListArray.get(position);
                long childId = temp_item.getChildId();
                // The tap sends the unbind request straight away, with no confirmation step. The
                // row's id goes in as the second argument.
                unbindWatch(mWatchId, childId);

            }

        });


        updateContactsListView();
    }

    //解绑watch
    private void unbindWatch(long mWatchId, long id)
    {
        // The mWatchId parameter shadows the field of the same name. On success this method does
        // not refresh the list; it hands over to getMyWatches, which ends the screen.
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        // Sends the token, the watch id, the row's id and the fixed string "1". Both outcomes hide
        // the loading view first.
        ProcessorHelper.createWebHookService().unbindWatch(token, mWatchId, id, "1", new Callback<VoidResponse>()
        {


            @Override
            public void success(VoidResponse bindUserModel, Response response)
            {
                hideLoadingView();

                if (bindUserModel.isFunctionOK())
                {
                    // The loading view is already hidden at this point, and getMyWatches shows
                    // none while its request runs.
                    getMyWatches();
                }
                else
                {
                    LocalUtils.showToast(mContext, bindUserModel.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                hideLoadingView();
                RetrofitError.Kind ac_value = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + ac_value.ordinal());
            }
        });
    }

    /**
     * Reloads every watch of the current user. On success it clears the local WatchDao store
     * before saving the new list, so watches that are no longer returned disappear. It then
     * returns RESULT_OK and closes the activity.
     */
    public void getMyWatches()
    {

        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().getMyWatches(token, new Callback<getMyWatchesResponse>()
        {

            @Override
            public void success(getMyWatchesResponse bindUserModel, Response response)
            {

                if (bindUserModel.isFunctionOK())
                {
                    WatchDao.clearData();
                    WatchDao.doSaveWatchList(bindUserModel);
                    Log.d("adminactivity==", "action=" + WatchDao.findAllWatch().size());
                    Intent resultIntent = new Intent();
                    // The result intent carries no extras. Callers learn only that an unbind went
                    // through and the local watch list was refreshed.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                else
                {
                    LocalUtils.showToast(mContext, bindUserModel.getResultMsg());

                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                // On failure only a toast appears. The activity stays open even though the unbind
                // itself already succeeded on the server.
                RetrofitError.Kind ac_value = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + ac_value.ordinal());
            }
        });
    }


    /**
     * Rebuilds mListArray as one Item per stored user, in the same order: avatar, nickname, mobile
     * and id. canDel is never set here, so it stays false and every row gets the contact_tag_app
     * icon.
     */
    private void updateContactsListView()
    {
        mListArray.clear();
        for (int i = 0; i < bindUserModels.size(); i++)
        {
            BindUserModel.DataBean temp_data = bindUserModels.get(i);
            mListArray.add(new Item(temp_data.getAvatar(), temp_data.getNickName(), temp_data.getMobile(), temp_data.getId()));
        }
        mCustomListAdapter.notifyDataSetChanged();//更新界面显示数据
    }

    /**
     * Binds each Item to a row_watch_contact_item view. Child views are looked up once per
     * inflated row and cached in a RecordHolder kept as the view's tag.
     */
    public class ChildrenListViewAdapter extends ArrayAdapter<Item>
    {
        ArrayList<Item> data = new ArrayList<Item>();

        int layoutResourceId;
        Context context;

        public ChildrenListViewAdapter(Context context
                , int layoutResourceId
                , ArrayList<Item> data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RecordHolder holder = null;

            if (convertView == null)
            {
                // The cast requires the adapter to be built with an Activity context. onCreate
                // passes this activity as mContext.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new RecordHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.item_name);
                holder.imageItem = (UrlImageView) convertView.findViewById(R.id.item_image);
                holder.txtMobile = (TextView) convertView.findViewById(R.id.item_mobile);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_tag);

                convertView.setTag(holder);
            }
            else
            {
                // A recycled row reuses the holder stored when it was inflated, so no findViewById
                // calls happen here.
                holder = (RecordHolder) convertView.getTag();
            }

            Item item = data.get(position);
            holder.txtName.setText(item.getTitle());
            holder.txtMobile.setText(item.getMobile());

            // getTag returns canDel. true selects the phone tag icon and false the app tag icon.
            holder.imageView.setImageResource(item.getTag() ? R.drawable.contact_tag_phone : R.drawable.contact_tag_app);

            // Both the local avatar file path and the remote link come from the same image URL.
            // UrlImageView receives both, with contact_detail_icon passed twice as the fallback
            // drawable.
            String pathItem = WatchApplication.getLocalAvatarFilePath(mContext, item.getImageUrl());
            String avatarLink = WatchApplication.getInstance().getFileLink(item.getImageUrl());
            Log.i("cccccccccccc", "pathItem:= " + pathItem + ";avatarLink=" + avatarLink);

            holder.imageItem.init(true, TAG);
            holder.imageItem.setImageUrl(avatarLink, pathItem, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);

            return convertView;
        }

        class RecordHolder
        {
            TextView txtName;
            TextView txtMobile;
            UrlImageView imageItem;
            ImageView imageView;
        }
    }

    /**
     * Row model for one bound user. childId is the id sent to unbindWatch, and canDel only picks
     * the tag icon.
     */
    private class Item
    {
        boolean canDel;
        String imageUrl;
        String title;
        String mobile;
        long childId;

        public Item(String imageUrl, String title, String mobile, long childId)
        {
            super();
            this.imageUrl = imageUrl;
            this.title = title;
            this.mobile = mobile;
            this.childId = childId;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl)
        {
            this.imageUrl = imageUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public String getMobile()
        {
            return mobile;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setMobile(String mobile)
        {
            this.mobile = mobile;
        }

        public long getChildId()
        {
            return childId;
        }

        public void setChildId(long childId)
        {
            this.childId = childId;
        }

        public boolean getTag()
        {
            return canDel;
        }

        public void setTag(boolean canDel)
        {
            this.canDel = canDel;
        }
    }

    /******************广播***********************************/

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getAction();
        }
    };

}
