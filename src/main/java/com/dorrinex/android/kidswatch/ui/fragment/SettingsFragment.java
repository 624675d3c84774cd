/*
 * Builds the settings screen from one layout whose two sections reuse the same list-row layout:
 * each row gets an icon, a title and this fragment as its click listener. onClick routes taps by
 * view id to other activities, to an update check or to a logout confirmation dialog. The update
 * check sends an asynchronous Retrofit request and compares the server's version code with the
 * installed one. It then either hands the server data to UpdateManager or shows a toast. checkFlag
 * is shared between the click path and both callbacks so that only one check runs at a time.
 * Logout runs only after the dialog's confirm button and then sends the user to the login screen.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.AboutActivity;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.InformationActivity;
import com.dorrinex.android.kidswatch.ui.activity.SysmsgActivity;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.ui.control.update.UpdateManager;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.Utility;
import com.dorrinex.android.kidswatch.utils.logger.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends DorrinexFragment implements View.OnClickListener
{
    /**
     * Root of the inflated layout, assigned in onCreateView before the rows are configured.
     */
    View viewLayout;
    /**
     * True while an update request is in flight: checkupdate sets it before sending, and both the
     * failure and success callbacks clear it, so taps on the update row during a request are
     * ignored.
     */
    private boolean checkFlag = false;
    public SettingsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        viewLayout = inflater.inflate(R.layout.fragment_settings, container, false);
        // This is the private one-argument overload below, not the framework's two-argument
        // onViewCreated; it runs before the view is returned, so every row is configured before
        // the view is attached.
        onViewCreated(viewLayout);
        return viewLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onViewCreated(View view)
    {
        // All rows share one item layout, so the child ids list_item_image and list_item_title are
        // looked up inside each row; searching the whole view would return the first row's
        // children every time.
        View section1 = view.findViewById(R.id.section_one);
        LinearLayout listitem_account_manager = (LinearLayout) section1
                .findViewById(R.id.settings_item_account_manager);
        listitem_account_manager.setOnClickListener(this);
        ImageView icon_account_manager = (ImageView) listitem_account_manager
                .findViewById(R.id.list_item_image);
        icon_account_manager.setBackgroundResource(R.drawable.settings_icon_account);

        icon_account_manager.setVisibility(View.VISIBLE);
        ((TextView) listitem_account_manager.findViewById(R.id.list_item_title))
                .setText(R.string.settings_account_manager);
        listitem_account_manager.setVisibility(View.VISIBLE);

        LinearLayout listitem_info_set = (LinearLayout) section1
                .findViewById(R.id.settings_item_information_setting);
        listitem_info_set.setOnClickListener(this);
        ImageView icon_info_set = (ImageView) listitem_info_set.findViewById(R.id.list_item_image);
        icon_info_set.setBackgroundResource(R.drawable.settings_icon_message);

        icon_info_set.setVisibility(View.VISIBLE);
        ((TextView) listitem_info_set.findViewById(R.id.list_item_title))
                .setText(R.string.settings_information_setting);
        listitem_info_set.setVisibility(View.VISIBLE);

        LinearLayout listitem_gesture_set = (LinearLayout) section1
                .findViewById(R.id.settings_item_gesture_setting);
        listitem_gesture_set.setOnClickListener(this);
        ImageView icon_gesture_set = (ImageView) listitem_gesture_set
                .findViewById(R.id.list_item_image);
        icon_gesture_set.setBackgroundResource(R.drawable.settings_icon_privacy);

        icon_gesture_set.setVisibility(View.VISIBLE);
        ((TextView) listitem_gesture_set.findViewById(R.id.list_item_title))
                .setText(R.string.settings_gesture_manager);
        // The gesture row is filled in and given a listener but hidden with GONE, so its onClick
        // case can only fire if this visibility is changed.
        listitem_gesture_set.setVisibility(View.GONE);
        View section2 = view.findViewById(R.id.section_two);
        LinearLayout listItem_usermanual = (LinearLayout) section2
                .findViewById(R.id.settings_item_user_manual);
        // This row has a listener but no matching case in onClick, so a tap on it falls to the
        // default branch and does nothing.
        listItem_usermanual.setOnClickListener(this);
        ImageView userManualIcon = (ImageView) listItem_usermanual
                .findViewById(R.id.list_item_image);
        userManualIcon.setBackgroundResource(R.drawable.settings_icon_manual);

        userManualIcon.setVisibility(View.VISIBLE);
        ((TextView) listItem_usermanual.findViewById(R.id.list_item_title))
                .setText(R.string.settings_user_manual);

        LinearLayout listItem_update = (LinearLayout) section2.findViewById(R.id.settings_item_update);
        listItem_update.setOnClickListener(this);
        ImageView updateIcon = (ImageView) listItem_update.findViewById(R.id.list_item_image);
        updateIcon.setBackgroundResource(R.drawable.settings_icon_update);
        updateIcon.setVisibility(View.VISIBLE);
        ((TextView) listItem_update.findViewById(R.id.list_item_title))
                .setText(R.string.settings_user_update);
        listItem_update.setVisibility(View.VISIBLE);
        // The update row starts a check in place instead of opening a screen, so its arrow is
        // hidden.
        listItem_update.findViewById(R.id.arrow).setVisibility(View.GONE);

        TextView currentVersionText = (TextView) listItem_update
                .findViewById(R.id.list_item_subtitle);
        try
        {
            // The subtitle is the settings_current_version text followed by the versionName of
            // this app's own package. getPackageInfo declares the checked NameNotFoundException;
            // if it is thrown, only the stack trace is printed and the subtitle keeps its layout
            // text.
            currentVersionText.setText(getResources().getString(R.string.settings_current_version)
                    + getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        LinearLayout listItem_about = (LinearLayout) section2.findViewById(R.id.settings_item_about);
        listItem_about.setOnClickListener(this);
        ImageView aboutIcon = (ImageView) listItem_about.findViewById(R.id.list_item_image);
        aboutIcon.setBackgroundResource(R.drawable.settings_icon_about);
        aboutIcon.setVisibility(View.VISIBLE);
        ((TextView) listItem_about.findViewById(R.id.list_item_title))
                .setText(R.string.settings_user_about);
        listItem_about.setVisibility(View.VISIBLE);

        LinearLayout listItem_sysmsg = (LinearLayout) section2.findViewById(R.id.settings_item_sysmsg);
        listItem_sysmsg.setOnClickListener(this);
        ImageView sysmsgIcon = (ImageView) listItem_sysmsg.findViewById(R.id.list_item_image);
        sysmsgIcon
                .setBackgroundResource(R.drawable.ic_setting_icon_sys_msg);
        sysmsgIcon.setVisibility(View.VISIBLE);
        ((TextView) listItem_sysmsg.findViewById(R.id.list_item_title))
                .setText(R.string.settings_user_sysmsg);
        listItem_sysmsg.setVisibility(View.VISIBLE);

        // The logout button sits directly in the root view, not inside a section.
        final Button logout = (Button) view.findViewById(R.id.button_settings_logout);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatch uses the ids of the row or button that the listener was attached to; ids
        // without a case do nothing.
        switch (view.getId())
        {
            case R.id.button_settings_logout: // logout
                showEixtDialog();
                break;

            case R.id.settings_item_account_manager:
                startActivity(new Intent(getActivity(), AccountManagerActivity.class));
                break;

            case R.id.settings_item_about:
                // The About, Gesture and Information screens all receive the same "msg" extra with
                // the value "hello".
                startActivity(new Intent(getActivity(), AboutActivity.class).putExtra("msg", "hello"));
                break;

            case R.id.settings_item_gesture_setting:
                startActivity(new Intent(getActivity(), GestureActivity.class).putExtra("msg", "hello"));
                break;

            case R.id.settings_item_information_setting:
                startActivity(new Intent(getActivity(), InformationActivity.class).putExtra("msg", "hello"));
                break;

            case R.id.settings_item_sysmsg:
                startActivity(new Intent(getActivity(), SysmsgActivity.class));
                break;

            case R.id.settings_item_update:
                // The activity is passed as the context, and the Retrofit callbacks capture it for
                // toasts and for UpdateManager.
                checkupdate(getActivity());
                break;

            default:
                break;
        }
    }

    private void checkupdate(Context context)
    {
        Log.d("SettingsFragment", ", devxCCCCC, checkupdate");
        // A second tap while a request is pending returns here without sending another request.
        if(checkFlag) return;
        checkFlag = true;
        // A Retrofit 1 asynchronous call; the callbacks run later, after this method has returned.
        ProcessorHelper.createUpdateService().checkupdate("0","12", new Callback<UpdateResponse>()
        {
            @Override
            public void failure(RetrofitError retrofitError) {
                // On a transport or HTTP failure, the error's text is shown and the flag is
                // cleared so the user can retry.
                ToastUtil.show(getActivity(), retrofitError.toString());
                System.out.println("------1----------------------");
                checkFlag = false;
            }

            @Override
            public void success(UpdateResponse infoResponse, Response response)
            {
                // The version comparison runs only when the response reports success and carries
                // data; otherwise the network-error toast is shown.
                if(infoResponse.isFunctionOK() && infoResponse.getData() != null)
                {
                    // The server's integer version is compared with the installed versionCode. For
                    // example, server 13 against installed 12 starts UpdateManager, while 12
                    // against 12 shows the already-up-to-date toast.
                    if(infoResponse.getData().getVersion() > SystemUtils.getAPPVersionCode(context))
                    {
                        UpdateManager updateManager = new UpdateManager(context);
                        Log.d("SettingsFragment", ", devxCCCCC, will: updateManager.updateVersion");
                        updateManager.updateVersion(infoResponse.getData());
                    }else{
                        ToastUtil.show(context, "已经是最新版本");
                    }
                }else{
                    ToastUtil.show(context, "网络错误！");
                }
                // Reached on every success branch, so the next tap can start a new check.
                checkFlag = false;

            }
        });
    }

    /**
     * show exit dialog
     */
    public void showEixtDialog() {
        // The negative button has a null listener, so it only dismisses the dialog; only the
        // positive button calls Logout.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit_app_title)
                .setMessage(R.string.exit_app_content)
                .setNegativeButton(R.string.exit_app_cancel, null)
                .setPositiveButton(R.string.exit_app_confirm, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Logout();
                    }
                }).show();

    }

    private void Logout()
    {
        // The client session is logged out first, then the user is sent to the login screen.
        JCManager.getInstance().client.logout();
        Utility.JumpToLogin(getActivity());
    }

}
