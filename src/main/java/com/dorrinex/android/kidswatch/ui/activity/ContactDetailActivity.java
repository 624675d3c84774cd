/*
 * Shows one contact of a watch, lets the user edit it, add it or delete it, and syncs the change
 * to the server. The watch id and contact id come from intent extras. The contact is read from the
 * local ContactsDao and fills the name, mobile, SOS switch and avatar views. Only a contact of
 * type 1 stays editable and gets a delete icon; any other loaded contact is shown read-only. A new
 * avatar goes through CameraManager and the crop step, is saved locally and uploaded, and the
 * returned reference in mAvatar is sent with the next save. Successful add, update or delete calls
 * close the activity.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getSuperSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.model.database.Contacts;
import com.dorrinex.android.kidswatch.model.database.ContactsDao;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.BitmapUtils;
import com.dorrinex.android.kidswatch.utils.CameraManager;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class ContactDetailActivity extends XBaseFragmentActivity implements OnClickListener {
	
	/**
	 * Intent extra key for the contact id; when absent the id stays -1, which leaves the form
	 * empty and makes save add a new contact.
	 */
	public static final String INTENT_WATCH_CONTACT_ID = "intent_watch_contact_id";
	
	/**
	 * Passed as the tag to UrlImageView.init whenever the avatar view is (re)initialised.
	 */
	private String TAG = this.getClass().getSimpleName();
	
	private Context mContext ;
	private CheckSwitchButton mCheckBoxSOS; 
	private EditText mEtContactName; 
	private EditText mEtContactMobile; 
	private UrlImageView mHeadIconPickView;
	private ImageView mImageViewContact;
	private Contacts mContact;
	
	// 通讯录头像 
	private String mAvatar = "";
	
	
	/**
	 * Both ids default to -1; mWatchId comes from the "intent_watch_id" extra.
	 */
	private long mWatchId = -1;
	private long mContactUserId = -1;
	/**
	 * Same value as SELECT_CAMERA (both 1), so the address-book pick started from onClick is
	 * handled by the SELECT_CAMERA branch in onActivityResult.
	 */
	private final int REQUEST_CONTACT_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		if (mContext == null) {
			mContext = this;
		}
		// Must be created before the pick dialog can open the camera or gallery, and before
		// onActivityResult forwards the 8208-8210 results to it.
		mCameraManager = new CameraManager(this);
		
		mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
		mContactUserId = getIntent().getLongExtra(ContactDetailActivity.INTENT_WATCH_CONTACT_ID, -1);
		
		onActivityCreated(mContactUserId);
		
		initTitleBar();
	}
	
	private void initTitleBar(){
		TitleBarView titleBar = this.getTitleBar();
		if(titleBar != null){
			titleBar.setTitle(R.string.text_contacts_detail);
		}
	}
	
	/**
	 * Binds the views and listeners, then loads the contact when childId is positive; with childId
	 * <= 0 every field stays empty and editable for adding.
	 */
	public void onActivityCreated(long childId) {
		Button saveBtn = (Button)findViewById(R.id.button_settings_save);
		saveBtn.setOnClickListener(this);
		
		mCheckBoxSOS = (CheckSwitchButton)findViewById(R.id.mCheckSwithcButton_sos);
		mEtContactName = (EditText)findViewById(R.id.edit_watch_mobile);
		mEtContactMobile = (EditText)findViewById(R.id.edit_password_new);
		mImageViewContact = (ImageView)findViewById(R.id.iv_watch_mobile_modify);
		mImageViewContact.setOnClickListener(this);
		
		// headicon
		mHeadIconPickView =  (UrlImageView)findViewById(R.id.child_item_head_icon);
		mHeadIconPickView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPickHeadIcon();
			}
		});
		
        // 非手表拥有者，屏蔽编辑内容功能 
		if (childId > 0) {
			// A null result leaves the form empty, but mContactUserId is still positive, so saving
			// would take the update path for that id.
			Contacts contact = ContactsDao.getContactsBycontactId(mWatchId, childId);
			mContact = contact;
			if (contact != null) {
				String url = "";
				String fileName = "";
				// The assignment inside the test stores the contact's avatar reference in mAvatar
				// even when it is empty; then url and fileName stay "" and the view shows the
				// default drawable.
				if (!TextUtils.isEmpty(mAvatar = contact.getAppAvatar())) {
            		// Local file key is "<watchId>_<contactId>", e.g. watch 12 and contact 7 give
            		// "12_7"; the cropped-photo handler writes to the same key.
            		fileName = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + childId);
            		url = WatchApplication.getInstance().getFileLink(mAvatar);
			    }
				
		        mHeadIconPickView = (UrlImageView)findViewById(R.id.child_item_head_icon);
		        mHeadIconPickView.init(true, TAG);
				// 加载头像 
				mHeadIconPickView.setImageUrl(url, fileName, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
				mCheckBoxSOS.setChecked(mContact.getReceive_sos());
				mEtContactName.setText(mContact.getAppNickName());
				mEtContactMobile.setText(mContact.getAppMobile());
				// watch owner 
				if(contact.getType() == 1){
					TitleBarView titleBar = this.getTitleBar();
					if(titleBar != null){
						titleBar.setRightIcon(R.drawable.delete, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showDeleteWatchConfirmDialog(getString(R.string.delete_contact), getString(R.string.delete_contact_ask_message));
							}
						});
					}
				}else{
					// Read-only mode: the avatar, name and mobile can't be changed, the
					// address-book icon is hidden and the save button removed.
					mHeadIconPickView.setEnabled(false);
					mEtContactName.setEnabled(false);
					mEtContactName.setFocusable(false);
					mEtContactMobile.setEnabled(false);
					mEtContactMobile.setFocusable(false);
					mImageViewContact.setVisibility(View.INVISIBLE);
					saveBtn.setVisibility(View.GONE);
				}
			}
		} 		
	}
	
	/**
	 * The OK action reads mContact, which is non-null here because the delete icon is only added
	 * after a contact was loaded.
	 */
	protected void showDeleteWatchConfirmDialog(String title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				long contactId = mContact.getContactId();
				deleteContact(contactId);
			}
		});
		alertDialog.setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}
	
	/**
	 * 选择获取图片Icon
	 */
	private void doPickHeadIcon() {
		// Item 0 opens the camera and item 1 the gallery; any other index does nothing.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.dlg_title_choose_picture)
				.setItems(R.array.pick_picture_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {

						switch (which) {
							case 0: {
								// Open Camera
								mCameraManager.openCamera();
								break;
							}
							case 1:
								// Open Gallery
								mCameraManager.openGallery();
								break;
						}
					}
				}).show();
	}
	
    /**
     * Starts the system camera with request code SELECT_CAMERA (1).
     */
    private void takeAPhoto(){
    	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 

		startActivityForResult(intent, SELECT_CAMERA);
    }
    
    private void cropSmallPhotoFromAlbum(){
    	
		// Asks a picker for a 1:1 crop scaled to 200x200; "return-data" true requests the bitmap
		// in the result extras rather than a file.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		
        startActivityForResult(intent, CROP_PHOTO);
    }
    
    void cropBigPhotoFromAlbum() {
    	// Output goes straight to the contact's head-icon file through EXTRA_OUTPUT, so
    	// "return-data" is false.
    	String fileName = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + mContactUserId);
    	File file = new File(fileName);
		Uri uri = Uri.fromFile(file);
		
		// 1.通过一个意图找到所有手机中的图片，开启图库
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, (Uri)null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		// 指定这个路径，那么在数据回来的时候，就不需要再去解析数据。简单
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_PHOTO);
    }
    
    
    /**
     * Sends the given image uri to the system crop action with the same 1:1, 200x200 settings as
     * the small album crop.
     */
    private void cropSmallPhotoFromCamera(Uri crtUri){
    	final Intent intent = new Intent("com.android.camera.action.CROP");
		
		intent.setDataAndType(crtUri, "image/*");
		
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		
		startActivityForResult(intent, CROP_PHOTO);
    }
	
    final static int SELECT_CAMERA = 1;    
	final static int CROP_PHOTO = 3;   
	
	private CameraManager mCameraManager = null;
	Bitmap cropPhoto;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Any result other than RESULT_OK is dropped, so the following check always passes.
		if (resultCode != RESULT_OK)
			return;
		
		if(resultCode == RESULT_OK) {
			// 8208: camera result, 8209: gallery result, 8210: cropped photo result
			if (requestCode == 8208) {
				mCameraManager.cropCameraResult();
			} else if(requestCode == 8209) {
				mCameraManager.cropGallertResult(result);
			} else if(requestCode == 8210) {
				mCameraManager.cropPhotoResult(new CameraManager.IImageSelectedLisenterString() {
					
					@Override
					public void onSelected(String strUri) {
						// decodeFile returns null for an unreadable file; then nothing is shown,
						// saved or uploaded.
						cropPhoto = BitmapFactory.decodeFile(strUri);
						// 设置头像
						mHeadIconPickView.init(true, TAG);
						if (cropPhoto != null) {
							// Target size is a quarter of the screen width, e.g. 1080 px gives
							// 270; a photo shorter than 270 px is resized to 270x270 before the
							// rounded copy is shown.
							int imageWidth =  getWindowManager().getDefaultDisplay().getWidth() / 4;
							if (cropPhoto.getHeight() < imageWidth)
						        cropPhoto = BitmapUtils.getResizedBitmap(cropPhoto, imageWidth, imageWidth);
							mHeadIconPickView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(cropPhoto, imageWidth));
							// The square, unrounded bitmap is written to the
							// "<watchId>_<contactId>" file and uploaded; mAvatar only changes when
							// the upload succeeds, so a save pressed earlier sends the old
							// reference.
							String path = WatchApplication.getInstance().getHeadIconFilePath(mWatchId + "_" + mContactUserId);
							// 保存头像
							BitmapUtils.saveBitmapToFile(cropPhoto, path);
							// 更新网络 
							updateAvatar(new File(path));
						}
					}
				});
				
			} else if(requestCode == SELECT_CAMERA) {
				// picked contact from the phone's address book
		    	ContentResolver resolver = getContentResolver();
				// Reads the display name and _ID from the first row of the picked address-book
				// entry.
				Cursor cursor = managedQuery(result.getData(), null, null, null, null);
				cursor.moveToFirst();
				// 获取user name
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// contact id
				String phoneId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// 获取moblie 信息
				Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { phoneId }, null);
				if (phone.moveToNext()) {
					String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					mEtContactName.setText(name);
					mEtContactMobile.setText(phoneNumber);
				}
				phone.close();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Handles the address-book icon and the save button.
		switch(v.getId()) {
			case R.id.iv_watch_mobile_modify:
			{
		        // 重新获取手机通讯录
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); 
				startActivityForResult(intent, REQUEST_CONTACT_CODE);
				break;
			}
			case R.id.button_settings_save:
			{
				// Ignores a save tap that follows the previous one too quickly.
				if (ToastUtil.isFastDoubleClick()) {
					return;
				}
				
				String name = mEtContactName.getText().toString();
				String mobile = mEtContactMobile.getText().toString();
				
				// Only an empty mobile is rejected; an empty name is still saved.
				if(mobile.length() < 1){
					LocalUtils.showToast(mContext, getString(R.string.add_contact_toast));
					break;
				}
				// Save Contact 
				saveContact(name, mobile);
			}
		}
	}
	
	public void updateAvatar(File avatarFile) {
		if (avatarFile == null)
			return;

		try {

			if (avatarFile != null) {

				String urlStr = SharedPreferenceUtil.getUserToken(mContext);
				ProcessorHelper.createWebHookService().updateImage(new TypedFile("image/*", avatarFile), new TypedString(urlStr), new Callback<VoidResponse>() {

					@Override
					public void success(VoidResponse arg0, Response arg1) {
						hideLoadingView();
						if (arg0.isFunctionOK()) {
							mAvatar = arg0.getData();
						} else {

							ErrorCode.onHandlerErrorCode(ContactDetailActivity.this, arg0.getResultCode());
							LocalUtils.showToast(mContext, arg0.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						hideLoadingView();
						RetrofitError.Kind errorKind = arg0.getKind();
						// The shown error ends with the ordinal of the Retrofit error kind.
						LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
					}
				});
			} else {
				onDestroy();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Any contact found locally under this mobile stops the save with a toast saying the number
	 * has already been added; the check also runs when updating an existing contact.
	 */
	private void saveContact(String name, String number){
		// 校验手机号是否已经添加了
		if (ContactsDao.getContactByMobile(number) != null) {
			ToastUtil.show(this, "该手机号已添加！");
			return;
		}
		boolean sos = mCheckBoxSOS.isChecked();
		long contactId = mContactUserId;
		// Mode is chosen by the id from the intent: -1 adds to mWatchId; for example, id 7 updates
		// contact 7.
		if (contactId < 0) {
			addContact(mWatchId, number, name, mAvatar, null, sos);
		} else {
			updateContact(contactId, mWatchId, number, name, mAvatar, null, sos);
		}
	}
	
	/**
	 * Adds the contact for the watch on the server; success closes the screen, while a refusal
	 * shows the server message and keeps the form open.
	 */
	private void addContact(long watchId, String mobile, String nickName, String avatar, String extra, final boolean sos){
		String token = SharedPreferenceUtil.getUserToken(mContext);		
		ProcessorHelper.createWebHookService().addContact(token, watchId, mobile, nickName, avatar, new Callback<VoidResponse>() {
			
			@Override
			public void success(VoidResponse arg0, Response arg1) {
				if(arg0.isFunctionOK()){
					finish();
				}else{
					LocalUtils.showToast(mContext, arg0.getResultMsg());
				}
				
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				RetrofitError.Kind errorKind = arg0.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}
	
	/**
	 * Deletes by server contact id; success closes the screen, any other outcome shows a toast.
	 */
	private void deleteContact(long contactId){
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().deleteContact(token, contactId, new Callback<VoidResponse>() {
			
			@Override
			public void success(VoidResponse arg0, Response arg1) {
				if(arg0.isFunctionOK()){
					finish();
				}else{
					LocalUtils.showToast(mContext, arg0.getResultMsg());
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				RetrofitError.Kind errorKind = arg0.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}
	
	/**
	 * Updates by contact id rather than watch id; same success and error handling as addContact.
	 */
	private void updateContact(long contactId, long watchId, String mobile, String nickName, String avatar, String extra, boolean sos){
		String token = SharedPreferenceUtil.getUserToken(mContext);
		
		ProcessorHelper.createWebHookService().updateContact(token, contactId, mobile, nickName, avatar, new Callback<VoidResponse>() {
			
			@Override
			public void success(VoidResponse arg0, Response arg1) {
				if(arg0.isFunctionOK()){
					finish();
				}else{
					LocalUtils.showToast(mContext, arg0.getResultMsg());
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				RetrofitError.Kind errorKind = arg0.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});		
	}
	
	/**
	 * Only the superclass state is saved; values such as mAvatar are not kept across recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	
	/**
	 * Shows a loading view, fetches the watch's power-saving info and stores its deep mode locally
	 * as 1 for true and 0 for false.
	 */
	private void getSuperSavingPowerInfo(final long watchId){
		this.showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getSuperSavingPowerInfo(token, watchId, new Callback<getSuperSavingPowerInfoResponse>() {
			
			@Override
			public void success(getSuperSavingPowerInfoResponse arg0, Response arg1) {
				hideLoadingView();
				if(arg0.isFunctionOK()){
					// update local database
					WatchDao.updateDeepModeByWatchId(watchId, arg0.getDeepMode() ? 1 : 0);
				}else{
					LocalUtils.showToast(mContext, arg0.getResultMsg());
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				hideLoadingView();
				RetrofitError.Kind errorKind = arg0.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
		
	}
}
