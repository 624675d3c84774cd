/*
 * Lists the bound watches loaded from WatchDao and opens a detail activity, with the watch's key
 * id and watch id, when a row is tapped. The add button opens MipcaActivityCapture only while
 * fewer than four watches are bound. Each resume goes through onSwitch, which reloads the watches
 * from the database and replaces the list adapter. A confirm dialog for adding a watch either
 * opens the capture activity or closes every activity and ends the process. A back press while
 * that dialog's reference is held does the same.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.dorrinex.android.kidswatch.ui.adapter.WatchManageListAdapter;
import com.dorrinex.android.kidswatch.utils.LocalUtils;

import java.util.List;

public class WatchManagerFragment extends DorrinexFragment {


    private String TAG = getClass().getSimpleName();

    private Context mContext;
    private WatchManageListAdapter mCustomListAdapter;
    private ListView mListView;

    private Button mButtonAdd;

    /**
     * Non-null while the add-watch dialog exists; both dialog buttons reset it to null, and
     * onBackPressed reads it.
     */
    private AlertDialog addWatchDialog = null;
    // watch list
    private List<Watch> watches;


    public WatchManagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchmanager, container, false);
        // Kept for the click handlers and the dialog, which run after this method has returned.
        mContext = getActivity();

        // Must run before the add button is wired and before onSwitch runs, because both read the
        // watches list that it loads.
        createWatchList(view);

        mButtonAdd = (Button)view.findViewById(R.id.button_watch_add);
        mButtonAdd.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts 0 to 3 open the capture activity; at 4 or more, the bind-limit toast is
                // shown instead.
                if( watches.size() < 4){
                MipcaActivityCapture.gotoMipcaActivityCapture(mContext, true);
                }else{
                    LocalUtils.showToast(mContext, getString(R.string.text_watch_bind_limit));
                }

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, so watches added or removed in other activities show up when the
        // user returns.
        onSwitch();

    }

    @Override
    public void onSwitch() {
        if(mButtonAdd != null){
            // This check uses the list from the previous load, because the reload happens further
            // down.
            mButtonAdd.setEnabled(watches.size() <= 4);
        }

        // The adapter is null only before onCreateView has run, and in that case the reload is
        // skipped.
        if(mCustomListAdapter != null){

            // refresh watch list
            watches = WatchDao.findAllWatch();

            // A new adapter is built over the freshly loaded list instead of updating the old one,
            // so the row-click listener's watches field and the adapter stay the same list.
            mCustomListAdapter = new WatchManageListAdapter(getActivity(), R.layout.row_children_item, watches);
            mListView.setAdapter(mCustomListAdapter);
            mCustomListAdapter.notifyDataSetChanged();
        }

        watches.size();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void showAddWatchConfirmDialog() {
        // The dialog is built only if none is held, so repeated calls do not stack dialogs; the
        // outside-touch setting is applied either way.
        if (addWatchDialog == null) {
            addWatchDialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getString(R.string.settings_watch_manager_add_watch))
                    .setMessage(getString(R.string.settings_watch_manager_add_watch))
                    .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addWatchDialog.dismiss();
                            addWatchDialog = null;
                            MipcaActivityCapture.gotoMipcaActivityCapture(mContext, true);
                        }
                    })
                    .setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addWatchDialog.dismiss();
                            addWatchDialog = null;
                            // Closes every tracked activity and then ends the process with exit
                            // status 0.
                            WatchApplication.getInstance().exitAllActivity();
                            System.exit(0);
                        }
                    }).show();
        }
        addWatchDialog.setCanceledOnTouchOutside(false);
    }

    private void createWatchList(View view) {
        watches = WatchDao.findAllWatch();

        mListView = (ListView)view.findViewById(R.id.children_list);

        mCustomListAdapter = new WatchManageListAdapter(getActivity(), R.layout.row_children_item, watches);

        mListView.setAdapter(mCustomListAdapter);

        // register click event, go to details page
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index maps directly into watches, because the adapter is built from that
                // same list.
                int position = i;

                long watchId = watches.get(position).getWatchId();
                long keyId = watches.get(position).getKeyId();

                Intent intent = new Intent(mContext, WatchDetailActivity.class);
                intent.putExtra("intent_watch_key_id", keyId);
                intent.putExtra("intent_watch_id", watchId);

                startActivity(intent);
                return;
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        boolean result = false;

        // Back is handled here only while the dialog reference is held, in which case the app
        // exits and true is returned; otherwise false is returned and the back press is left
        // unhandled here.
        if (addWatchDialog != null)
        {
            WatchApplication.getInstance().exitAllActivity();
            System.exit(0);
            result = true;
        }

        return result;
    }
}
