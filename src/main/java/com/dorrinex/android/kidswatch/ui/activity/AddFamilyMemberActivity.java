/*
 * Collects a family member's name and phone number and, when the title bar's add button is tapped,
 * shows them in a confirmation dialog. Both dialog buttons only close the activity, so the entered
 * values are neither stored nor sent anywhere in this code.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * 添加家庭成员界面，申请的名字及手机号
 *
 */
public class AddFamilyMemberActivity extends XBaseFragmentActivity {

    private Context mContext;
    private EditText mEditTextName, mEditTextNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_familymember_layout);
        if (mContext == null) {
            mContext = this;
        }

        // The fields are read only when the add button is tapped, so the text present at that
        // moment is used.
        mEditTextName = (EditText) findViewById(R.id.name_edittext);
        mEditTextNumber = (EditText) findViewById(R.id.number_edittext);
        initTitleBar();

    }

    private void initTitleBar() {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.family_member_add);
            titleBarView.setRightButton(getString(R.string.add), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = mEditTextName.getText().toString();
                    String number = mEditTextNumber.getText().toString();
                    // The name becomes the dialog title and the number its message; empty strings
                    // are accepted without checks.
                    showDeleteChildConfirmDialog(name, number);

                }
            });
        }

    }

    protected void showDeleteChildConfirmDialog(String name, String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(name);
        builder.setMessage(number);
        builder.setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm and cancel both just finish the activity, so they have the same effect.
                finish();

            }
        });
        builder.setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Back, destroy and resume only delegate to the base class.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
