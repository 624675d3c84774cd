/*
 * Drives the app's account screens end to end under Robolectric against the server reached through
 * TestSupport. Most tests launch the app, type into the real views, click buttons and follow each
 * started activity with next(). They then check the outcome in preferences, the local account
 * table, the call and messaging logins, and fresh server calls. Tests that build their own
 * accounts begin with freshServer and account; the others start from signedInWithWatch. Server
 * replies, SMS codes and later screen changes are awaited with waitFor rather than asserted at
 * once.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.MOBILE;
import static com.dorrinex.android.kidswatch.TestSupport.PASSWORD;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_CODE;
import static com.dorrinex.android.kidswatch.TestSupport.account;
import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.context;
import static com.dorrinex.android.kidswatch.TestSupport.freshServer;
import static com.dorrinex.android.kidswatch.TestSupport.launch;
import static com.dorrinex.android.kidswatch.TestSupport.next;
import static com.dorrinex.android.kidswatch.TestSupport.server;
import static com.dorrinex.android.kidswatch.TestSupport.signedInWithWatch;
import static com.dorrinex.android.kidswatch.TestSupport.start;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.main.Guide;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.RegisterActivity;
import com.dorrinex.android.kidswatch.main.VerifyPasswordActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.servers.WatchService;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.UpdatePasswordActivity;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.utils.StringUtil;
import com.dorrinex.android.kidswatch.utils.pref.Preference;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.squareup.okhttp.Request;
import com.zenrimex.cloud.JCClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Robolectric runs the activities in the JVM, and shadowOf exposes the started intents, dialogs,
 * toasts and popups that a device would show.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ---- 1. log in ----

    @Test
    public void logInKeepsTheAccountAndOpensHome() throws Exception {
        freshServer();
        // The account is given a watch and its code here, and the device list checked below must
        // hold exactly one entry.
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        Activity login = loginScreen();
        type(login, R.id.phone_number_edit, MOBILE);
        type(login, R.id.password_edit, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // next returns the activity that the click started, and it must be the home screen.
        Activity home = next(login);

        assertTrue(home instanceof HomeActivity);
        long uid = SharedPreferenceUtil.getUid(context());
        Account row = AccountDao.getAccountByUserId(uid);
        assertNotNull(row);
        // The token saved in preferences must match the local account row and be accepted by the
        // server's device call.
        assertEquals(token(), row.getToken());
        assertEquals(1, call("/home/getUserDevice?token=" + token()).getJSONArray("data").length());
        assertEquals(MOBILE, SharedPreferenceUtil.getMobilePhone(context()));
        // The stored IM password is the MD5 of the typed password, not the password itself.
        assertEquals(StringUtil.stringToMD5(PASSWORD), SharedPreferenceUtil.getUserIMPassword(context()));
        assertEquals(String.valueOf(uid), NimUIKit.getAccount());
        // The call client logs in asynchronously, so its state is polled. Its user id is the fixed
        // prefix followed by the numeric uid, and the messaging account is the uid as text.
        waitFor(() -> JCManager.getInstance().getCurrState() == JCClient.STATE_LOGINED);
        assertEquals("dorrinex" + uid, JCManager.getInstance().client.getUserId());
    }

    @Test
    public void loginChecksItsFieldsBeforeAskingTheServer() throws Exception {
        // No freshServer here. Each case is rejected with its own dialog before any request: an
        // empty phone, then a 5-character password, then a number the app refuses.
        Activity login = loginScreen();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.phone_number_null), dialogMessage());

        type(login, R.id.phone_number_edit, MOBILE);
        type(login, R.id.password_edit, "12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.pwd_number_not_enough), dialogMessage());

        type(login, R.id.phone_number_edit, "12800138000");
        type(login, R.id.password_edit, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.label_invalid_phonenumber), dialogMessage());
        // None of the three clicks started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        freshServer();
        account(MOBILE, PASSWORD);
        Activity login = loginScreen();
        type(login, R.id.phone_number_edit, MOBILE);
        // The account exists, so only the password is wrong. The dialog text comes from the
        // server's reply, so it is polled.
        type(login, R.id.password_edit, "wrong-password");
        login.findViewById(R.id.login_btn).performClick();

        waitFor(() -> "密码错误".equals(dialogMessage()));
        assertFalse(SharedPreferenceUtil.isLogin(context()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginScreenShowsThePasswordAndClearsThePhone() {
        Activity login = loginScreen();
        EditText pwd = login.findViewById(R.id.password_edit);
        type(login, R.id.phone_number_edit, MOBILE);
        type(login, R.id.password_edit, PASSWORD);

        // The eye icon toggles between plain and masked text; a second click brings back the
        // password mask.
        login.findViewById(R.id.iv_login_password_hint).performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_login_password_hint).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The delete icon clears the password field as well as the phone field.
        login.findViewById(R.id.iv_login_delete).performClick();
        assertEquals("", text(login, R.id.phone_number_edit));
        assertEquals("", text(login, R.id.password_edit));
    }

    // ---- 2. choose the server ----

    @Test
    public void chooseTheServerOnTheLoginScreen() {
        Activity login = loginScreen();
        RecyclerView list = serverList(login);
        // Clicking row 1 stores position 1 and switches WatchService.END_POINT to the second
        // endpoint at once.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_choose_service_name).performClick();

        assertEquals(1, SharedPreferenceUtil.getServiceLocationPosition(context()));
        assertEquals(WatchService.END_POINT_2, WatchService.END_POINT);
        // The popup is opened again to check that the tick icon moved to row 1.
        list = serverList(login);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_choose_service_icon).getVisibility());

        // and back to the real one
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_choose_service_name).performClick();
        // Clicking row 0 restores position 0 and the first endpoint.
        assertEquals(0, SharedPreferenceUtil.getServiceLocationPosition(context()));
        assertEquals(WatchService.END_POINT_1, WatchService.END_POINT);
    }

    // ---- 3. register ----

    @Test
    public void registerWithAnSmsCode() throws Exception {
        freshServer();
        Activity login = loginScreen();
        login.findViewById(R.id.new_user_btn).performClick();
        Activity register = next(login);
        type(register, R.id.phone_number_edit, MOBILE);
        register.findViewById(R.id.get_verify_code_btn).performClick();
        // Waits until the server has a code and the button shows a countdown. The label must then
        // match a number from 170 to 189 followed by its fixed suffix.
        waitFor(() -> server().lastVerifyCode(MOBILE) != null && text(register, R.id.get_verify_code_btn).contains("秒"));
        assertTrue(text(register, R.id.get_verify_code_btn), text(register, R.id.get_verify_code_btn).matches("1[78]\\d秒后重新获取"));
        String code = server().lastVerifyCode(MOBILE);
        // Done on the keyboard while the countdown runs asks for no second code: the first one still works.
        ((EditText) register.findViewById(R.id.phone_number_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The dialog raised by the Done action is accepted with its positive button before the
        // form is filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Picks a code that differs from the real one: 000000, unless that is the real code, in
        // which case 111111.
        type(register, R.id.edit_verify_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.password_edit, PASSWORD);
        register.findViewById(R.id.register_btn).performClick();
        // A wrong code leaves the register screen open and shows the server's error toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        type(register, R.id.edit_verify_code, code);
        register.findViewById(R.id.register_btn).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.Registered_successfully), ShadowToast.getTextOfLatestToast());
        // Registering finishes only the register screen; the login screen stays open. The new
        // account then logs in on the server with result code 0.
        assertFalse(login.isFinishing());
        assertEquals("0", call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD).getString("resultCode"));
    }

    // ---- 4. reset a forgotten password ----

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        freshServer();
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        Activity login = loginScreen();
        login.findViewById(R.id.forget_password).performClick();
        Activity reset = next(login);
        // The reset screen uses the same ids as the register screen: phone, code, password and
        // register_btn as the submit button.
        type(reset, R.id.phone_number_edit, MOBILE);
        reset.findViewById(R.id.get_verify_code_btn).performClick();
        waitFor(() -> server().lastVerifyCode(MOBILE) != null);
        type(reset, R.id.edit_verify_code, server().lastVerifyCode(MOBILE));
        type(reset, R.id.password_edit, "new-secret9");
        reset.findViewById(R.id.register_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals("更换密码成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone_number_edit, MOBILE);
        type(login, R.id.password_edit, "new-secret9");
        login.findViewById(R.id.login_btn).performClick();
        // The new password logs in through the app, while the old one now gets 1005 from the
        // server instead of 0.
        assertTrue(next(login) instanceof HomeActivity);
        assertEquals("1005", call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD).getString("resultCode"));
    }

    // ---- 5. set the password after an SMS code, then bind a watch ----

    @Test
    public void setThePasswordAfterAnSmsCodeThenBindAWatch() throws Exception {
        freshServer();
        // The code is requested straight from the server with verifyType=0. The password screen is
        // then started with the phone and code as extras, skipping the phone step.
        call("/home/getVerifyCode?appType=12&verifyType=0&mobile=" + MOBILE);
        RegisterActivity set = start(new Intent(context(), RegisterActivity.class)
                .putExtra(Preference.ACTION, Preference.ACTION_REGISTER)
                .putExtra(RegisterActivity.REGISTERACTIVITY_PHONENUMBER, MOBILE)
                .putExtra(RegisterActivity.REGISTERACTIVITY_VERIFYCODE, server().lastVerifyCode(MOBILE)));
        type(set, R.id.password, PASSWORD);
        // A confirmation that differs by one character fails locally; the toast is checked with no
        // wait.
        type(set, R.id.confirm_password, PASSWORD + "x");
        set.findViewById(R.id.button_register).performClick();
        assertEquals(set.getString(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());

        type(set, R.id.confirm_password, PASSWORD);
        set.findViewById(R.id.button_register).performClick();
        Intent[] started = new Intent[1];
        // The intent is captured inside the poll because getNextStartedActivity removes it, so a
        // second read would return null.
        waitFor(() -> (started[0] = shadowOf(set).getNextStartedActivity()) != null);
        // Once the password is set, the app moves on to MipcaActivityCapture, holding a token the
        // server accepts, and the new password logs in.
        assertEquals(MipcaActivityCapture.class.getName(), started[0].getComponent().getClassName());
        assertEquals(MOBILE, SharedPreferenceUtil.getMobilePhone(context()));
        assertEquals("0", call("/home/getUserDevice?token=" + token()).getString("resultCode"));
        assertEquals("0", call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD).getString("resultCode"));
    }

    // ---- 6. change the password ----

    @Test
    public void changeThePasswordFromTheAccountScreen() throws Exception {
        Activity home = signedInWithWatch();
        home.findViewById(R.id.navigation_drawer_avatar).performClick();
        Activity account = next(home);
        account.findViewById(R.id.settings_account_manager_change_password).performClick();
        Activity update = next(account);
        assertTrue(update instanceof UpdatePasswordActivity);

        // A wrong old password is rejected right after the click with the
        // pwd_old_password_not_ready toast, without waitFor.
        type(update, R.id.edit_password_old, "not-the-password");
        type(update, R.id.edit_password_new, "changed-77");
        type(update, R.id.edit_new_password_confirm, "changed-77");
        update.findViewById(R.id.button_settings_save).performClick();
        assertEquals(update.getString(R.string.pwd_old_password_not_ready), ShadowToast.getTextOfLatestToast());

        type(update, R.id.edit_password_old, PASSWORD);
        update.findViewById(R.id.button_settings_save).performClick();
        waitFor(update::isFinishing);
        // After the change, the old password gets 1005 and the new one gets 0.
        assertEquals("1005", call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD).getString("resultCode"));
        assertEquals("0", call("/home/login?appType=12&mobile=" + MOBILE + "&password=changed-77").getString("resultCode"));
    }

    // ---- 7. the account screen ----

    @Test
    public void changeTheNicknameAndTheAvatarFromTheCamera() throws Exception {
        Activity home = signedInWithWatch();
        home.findViewById(R.id.navigation_drawer_avatar).performClick();
        Activity account = next(home);
        assertTrue(account instanceof AccountManagerActivity);
        // On this screen edit_password_old shows the phone number, and edit_password_new holds the
        // nickname.
        assertEquals(MOBILE, text(account, R.id.edit_password_old));

        account.findViewById(R.id.child_item_head_icon).performClick();
        // Item 0 of the avatar dialog opens the camera; the next test uses item 1, the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A JPEG is written to camera_photo.jpg in the cache before the camera result is
        // delivered. The crop step then gets its own crop_photo.jpg.
        photo(new File(account.getCacheDir(), "camera_photo.jpg"));
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        photo(new File(account.getCacheDir(), "crop_photo.jpg"));
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        long uid = SharedPreferenceUtil.getUid(context());
        // The avatar field of the local row is filled only after the upload, so it is polled. That
        // value is later turned into a download link.
        waitFor(() -> AccountDao.getAccountByUserId(uid).getAvatar() != null);
        String avatar = AccountDao.getAccountByUserId(uid).getAvatar();

        type(account, R.id.edit_password_new, "Mum");
        account.findViewById(R.id.button_settings_save).performClick();
        waitFor(account::isFinishing);
        assertEquals("Mum", text(home, R.id.navigation_drawer_username));
        // The image is fetched back through the app's HTTP client and must decode as a bitmap. The
        // server's login reply must carry the new nickname and the same avatar value.
        byte[] image = ProcessorHelper.createClient().newCall(new Request.Builder()
                .url(WatchApplication.getInstance().getFileLink(avatar)).build()).execute().body().bytes();
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        JSONObject me = call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD).getJSONObject("data");
        assertEquals("Mum", me.getString("nickName"));
        assertEquals(avatar, me.getString("avatar"));
    }

    @Test
    public void theAvatarFromTheGalleryIsCroppedThenUploaded() throws Exception {
        Activity home = signedInWithWatch();
        openSettings(home);
        home.findViewById(R.id.settings_item_account_manager).performClick();
        Activity account = next(home);
        account.findViewById(R.id.child_item_head_icon).performClick();
        // Item 1 opens the gallery with ACTION_PICK. The picked content URI must reach the crop
        // intent unchanged, and only the crop result needs a file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        photo(new File(account.getCacheDir(), "crop_photo.jpg"));
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        long uid = SharedPreferenceUtil.getUid(context());
        waitFor(() -> AccountDao.getAccountByUserId(uid).getAvatar() != null);
    }

    // ---- 8. log out ----

    @Test
    public void logOutFromTheSettings() throws Exception {
        Activity home = signedInWithWatch();
        openSettings(home);
        // Logout asks for confirmation. It then returns to login with the phone filled in, clears
        // the app, call and messaging sessions, and a new launch opens login too.
        home.findViewById(R.id.button_settings_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = next(home);

        assertTrue(login instanceof LoginActivity);
        assertEquals(MOBILE, text(login, R.id.phone_number_edit));
        assertFalse(SharedPreferenceUtil.isLogin(context()));
        assertTrue(JCManager.getInstance().getCurrState() != JCClient.STATE_LOGINED);
        assertNull(NimUIKit.getAccount());
        assertTrue(next(launch()) instanceof LoginActivity);
    }

    @Test
    public void aSessionTakenOverElsewhereLogsOutOnTheNextStart() throws Exception {
        signedInWithWatch();
        // A server login from elsewhere replaces this session. The app still opens home from its
        // saved state and then moves to login by itself.
        call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD);  // another phone logs in
        Activity home = next(launch());
        assertTrue(home instanceof HomeActivity);
        assertTrue(next(home) instanceof LoginActivity);
        assertFalse(SharedPreferenceUtil.isLogin(context()));
    }

    @Test
    public void aSessionTakenOverElsewhereEndsTheCallLoginToo() throws Exception {
        Activity home = signedInWithWatch();
        waitFor(() -> JCManager.getInstance().getCurrState() == JCClient.STATE_LOGINED);
        home.findViewById(R.id.navigation_drawer_avatar).performClick();
        Activity account = next(home);
        account.findViewById(R.id.settings_account_manager_change_password).performClick();
        Activity update = next(account);
        // The takeover happens while the change-password screen is open, so the save meets the
        // replaced session. The app must go to login and leave the call login too.
        call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD);  // another phone logs in
        type(update, R.id.edit_password_old, PASSWORD);
        type(update, R.id.edit_password_new, "changed-77");
        type(update, R.id.edit_new_password_confirm, "changed-77");
        update.findViewById(R.id.button_settings_save).performClick();

        assertTrue(next(update) instanceof LoginActivity);
        assertFalse(SharedPreferenceUtil.isLogin(context()));
        assertTrue(JCManager.getInstance().getCurrState() != JCClient.STATE_LOGINED);
    }

    // ---- 9. the gesture lock ----

    @Test
    public void gestureLockAsksForThePasswordThenSetsTheGesture() throws Exception {
        signedInWithWatch();
        // The msg extra is passed in. Turning the switch on first asks for the password;
        // VerifyPasswordActivity is started here by hand from the recorded intent.
        GestureActivity gesture = start(new Intent(context(), GestureActivity.class).putExtra("msg", "hello"));
        gesture.findViewById(R.id.check_gesture_switch).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(gesture).getNextStartedActivityForResult();
        VerifyPasswordActivity verify = start(ask.intent);

        type(verify, R.id.password_edit, "not-the-password");
        verify.findViewById(R.id.login_verify).performClick();
        waitFor(() -> "密码错误".equals(dialogMessage()));
        assertFalse(verify.isFinishing());

        type(verify, R.id.password_edit, PASSWORD);
        verify.findViewById(R.id.login_verify).performClick();
        waitFor(verify::isFinishing);
        // A correct password finishes with RESULT_OK and leaves the token valid on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("0", call("/home/getUserDevice?token=" + token()).getString("resultCode"));

        // Handing that result back to the gesture screen makes it show the pad.
        shadowOf(gesture).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, gesture.findViewById(R.id.lay_gesture_pad).getVisibility());
        // The same four dots (0, 4, 8, 5) are entered and confirmed twice, first to draw the
        // gesture and then to repeat it, before it is saved.
        for (int round = 0; round < 2; round++) {
            for (int dot : new int[]{R.id.btn_gesture_dot_0, R.id.btn_gesture_dot_4, R.id.btn_gesture_dot_8, R.id.btn_gesture_dot_5}) {
                gesture.findViewById(dot).performClick();
            }
            gesture.findViewById(R.id.btn_gesture_confirm).performClick();
        }
        assertEquals(gesture.getString(R.string.gesture_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferenceUtil.getGestureverify(context()));
    }

    // ---- helpers ----

    /** Starts the app and passes the first-run guide: the login screen. */
    private static Activity loginScreen() {
        // A first run may show the guide; its start button leads on to the login screen.
        Activity login = next(launch());
        if (login instanceof Guide) {
            login.findViewById(R.id.btn_guide_start).performClick();
            login = next(login);
        }
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Opens the server list under the login screen's tv_test_service; its rows laid out. */
    private static RecyclerView serverList(Activity login) {
        login.findViewById(R.id.tv_test_service).performClick();
        // The popup is found through the application's shadow, not the activity's.
        PopupWindow pop = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView list = pop.getContentView().findViewById(R.id.rc_choose_service_pop);
        // Rows are laid out after the popup shows. Waiting for row 4 means at least five rows
        // exist, so rows 0 and 1 have view holders to click.
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        return list;
    }

    /** The settings page of the home screen, as the drawer's list opens it. */
    private static void openSettings(Activity home) {
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);
        // The settings position is passed as both the position and the id. The wait ends once the
        // settings page's logout button is shown.
        items.performItemClick(null, HomeActivity.POSITION_SETTINGS, HomeActivity.POSITION_SETTINGS);
        waitFor(() -> home.findViewById(R.id.button_settings_logout) != null
                && home.findViewById(R.id.button_settings_logout).isShown());
    }

    private static void photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 400 bitmap, compressed as JPEG at quality 90.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * setText runs the field's text watchers, as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until a dialog has been shown, so waitFor checks on it keep polling until
        // then.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String token() {
        // The token saved at login, used in the server checks.
        return SharedPreferenceUtil.getUserToken(context());
    }
}
