/*
 * Runs the phone features of the watch app end to end under Robolectric: the phone book, family
 * numbers, call limit, dial pad, call and SMS history, balance queries and the alarm clock screen.
 * Each test signs in with a watch, seeds server state through TestSupport.call or the server's
 * deliver, and then opens screens the way a user would. The open and clickAndNext helpers click a
 * view, take the activity it started and build that activity with the same intent. The tests check
 * both the views and the server's state, read back through loveNumbers and config. PhoneContacts
 * stands in for the host's contacts provider, and drag sends the touch gestures that page the
 * history list.
 */
package com.dorrinex.android.kidswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;
import com.dorrinex.android.kidswatch.model.database.Balance;
import com.dorrinex.android.kidswatch.model.database.BalanceDao;
import com.dorrinex.android.kidswatch.ui.activity.AlarmClockActivity;
import com.dorrinex.android.kidswatch.ui.activity.CallLimitActivity;
import com.dorrinex.android.kidswatch.ui.activity.CommunicationHistoryActivity;
import com.dorrinex.android.kidswatch.ui.activity.ContactDetailActivity;
import com.dorrinex.android.kidswatch.ui.activity.ContactsActivity;
import com.dorrinex.android.kidswatch.ui.activity.DialVisibleForbiddenActivity;
import com.dorrinex.android.kidswatch.ui.activity.QueryCoastActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

/**
 * Each test starts from TestSupport.signedInWithWatch and builds its own screens, so no screen is
 * carried from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    // ---- 1. the watch's phone book ----

    @Test
    public void phoneBookListsFamilyNumbersAndTheWatchUsers() throws Exception {
        // The family number is added on the server before the phone book opens, so the book's
        // first load already includes it.
        Activity home = TestSupport.signedInWithWatch();
        TestSupport.call("/loveNumber/addLoveNumber?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID
                + "&mobile=13911112222&nickName=Grandma&avatar=");
        // The type witness is needed because get() is chained on the call. Nothing else fixes T
        // there, so it would be inferred as Activity and the assignment would not compile.
        ContactsActivity book = PhoneJobsTest.<ContactsActivity>open(home, R.string.title_activity_contacts).get();
        ListView list = book.findViewById(R.id.children_list);
        // Two rows are expected: the added number and the signed-in user's own row. The test waits
        // on both the count and the name before reading any row.
        TestSupport.waitFor(() -> list.getCount() == 2 && row(list, "Grandma") != null);

        View grandma = row(list, "Grandma");
        assertEquals("13911112222", ((TextView) grandma.findViewById(R.id.item_mobile)).getText().toString());
        // iconOf compares the resource id the tag's drawable was created from, so a phone-number
        // entry and an app user are told apart by icon.
        assertEquals(R.drawable.contact_tag_phone, iconOf(grandma.findViewById(R.id.item_tag)));
        View me = row(list, null);
        assertEquals(TestSupport.MOBILE, ((TextView) me.findViewById(R.id.item_mobile)).getText().toString());
        // The user's own row is the one row(list, null) finds, because its name text is empty.
        assertEquals(R.drawable.contact_tag_app, iconOf(me.findViewById(R.id.item_tag)));
    }

    @Test
    public void aPhoneBookOfThirtyEntriesTakesNoMore() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        // Twenty-nine added numbers plus the user's own row make the 30 rows awaited below, the
        // point at which adding is refused.
        for (int i = 0; i < 29; i++) {
            TestSupport.call("/loveNumber/addLoveNumber?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID
                    + "&mobile=1391111" + (1000 + i) + "&nickName=N" + i + "&avatar=");
        }
        ContactsActivity book = PhoneJobsTest.<ContactsActivity>open(home, R.string.title_activity_contacts).get();
        ListView list = book.findViewById(R.id.children_list);
        TestSupport.waitFor(() -> list.getCount() == 30);

        // The toast shadow is reset so the assertion that follows sees only the toast from this
        // click.
        ShadowToast.reset();
        book.findViewById(R.id.button_contacts_add).performClick();
        assertEquals(book.getString(R.string.add_contact_max), ShadowToast.getTextOfLatestToast());
        // Once the book is full, the add click shows a toast and starts no screen.
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    // ---- 2. add, edit and delete a family number ----

    @Test
    public void addAFamilyNumberPickedFromThePhonesContactsWithAnAvatar() throws Exception {
        // The provider is registered under the contacts authority before the app starts, so the
        // contact pick below resolves against PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity home = TestSupport.signedInWithWatch();
        ActivityController<ContactsActivity> bookCtl = open(home, R.string.title_activity_contacts);
        ContactsActivity book = bookCtl.get();
        ListView list = book.findViewById(R.id.children_list);
        // Only the user's own row is present at first.
        TestSupport.waitFor(() -> list.getCount() == 1);

        book.findViewById(R.id.button_contacts_add).performClick();
        ContactDetailActivity detail = TestSupport.next(book);

        // the avatar: the gallery gives a picture, the cropper writes the square one where it is told
        detail.findViewById(R.id.child_item_head_icon).performClick();
        // Item 1 of the chooser dialog leads to a gallery pick, as the ACTION_PICK check confirms.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Once the picked image comes back, the screen starts a crop request, which is read on the
        // next line.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The test acts as the cropper: it writes a 200x200 JPEG to the output URI the crop intent
        // names.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = detail.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // avatarKey reads the screen's mAvatar field. The saved number's avatar is later compared
        // with this same value.
        TestSupport.waitFor(() -> avatarKey(detail).startsWith("img"));

        // name and number from the phone's contacts
        detail.findViewById(R.id.iv_watch_mobile_modify).performClick();
        // The contact pick must target the contacts list URI.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The result URI ends in 42. PhoneContacts answers that id with a name, and answers "42"
        // as a selection argument with a number.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        // The name is expected in edit_watch_mobile and the number in edit_password_new.
        assertEquals("Auntie May", ((EditText) detail.findViewById(R.id.edit_watch_mobile)).getText().toString());
        assertEquals("13722223333", ((EditText) detail.findViewById(R.id.edit_password_new)).getText().toString());

        detail.findViewById(R.id.button_settings_save).performClick();
        // The detail screen finishing is the signal that the save went through.
        TestSupport.waitFor(detail::isFinishing);
        // Index 0 is the new entry because it is the only family number on the server.
        JSONObject added = loveNumbers().getJSONObject(0);
        assertEquals("Auntie May", added.getString("nickName"));
        assertEquals("13722223333", added.getString("mobile"));
        assertEquals(avatarKey(detail), added.getString("avatar"));

        // The book is cycled through pause and resume, and the test then waits for the new row,
        // relying on that cycle to refresh the list.
        bookCtl.pause().resume();
        TestSupport.waitFor(() -> row(list, "Auntie May") != null);
        assertEquals("13722223333", ((TextView) row(list, "Auntie May").findViewById(R.id.item_mobile)).getText().toString());
    }

    @Test
    public void editThenDeleteAFamilyNumber() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        TestSupport.call("/loveNumber/addLoveNumber?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID
                + "&mobile=13911112222&nickName=Grandma&avatar=");
        ActivityController<ContactsActivity> bookCtl = open(home, R.string.title_activity_contacts);
        ListView list = bookCtl.get().findViewById(R.id.children_list);
        TestSupport.waitFor(() -> row(list, "Grandma") != null);

        // tapRow clicks the row and returns the detail screen it started, so the edit starts from
        // the stored values.
        ContactDetailActivity detail = tapRow(bookCtl.get(), list, "Grandma");
        EditText name = detail.findViewById(R.id.edit_watch_mobile);
        EditText mobile = detail.findViewById(R.id.edit_password_new);
        assertEquals("Grandma", name.getText().toString());
        assertEquals("13911112222", mobile.getText().toString());
        name.setText("Granny");
        mobile.setText("13911113333");
        detail.findViewById(R.id.button_settings_save).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("Granny", loveNumbers().getJSONObject(0).getString("nickName"));
        assertEquals("13911113333", loveNumbers().getJSONObject(0).getString("mobile"));
        bookCtl.pause().resume();
        TestSupport.waitFor(() -> row(list, "Granny") != null);

        ContactDetailActivity again = tapRow(bookCtl.get(), list, "Granny");
        View delete = again.findViewById(R.id.title_bar_iv_right);
        // The delete button shows for a family number. For a watch user it is gone, as the
        // read-only test checks.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The positive button of the confirmation dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertEquals(0, loveNumbers().length());
        bookCtl.pause().resume();
        // After the delete, only the user's own row is left.
        TestSupport.waitFor(() -> list.getCount() == 1 && row(list, "Granny") == null);
    }

    @Test
    public void aWatchUserIsShownReadOnly() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        ActivityController<ContactsActivity> bookCtl = open(home, R.string.title_activity_contacts);
        ListView list = bookCtl.get().findViewById(R.id.children_list);
        TestSupport.waitFor(() -> list.getCount() == 1 && row(list, null) != null);

        // A null name picks the row whose name is empty, which is the user's own row.
        ContactDetailActivity detail = tapRow(bookCtl.get(), list, null);
        assertEquals(TestSupport.MOBILE, ((EditText) detail.findViewById(R.id.edit_password_new)).getText().toString());
        // A watch user cannot be changed: both fields are disabled and both save and delete are
        // hidden.
        assertFalse(detail.findViewById(R.id.edit_password_new).isEnabled());
        assertFalse(detail.findViewById(R.id.edit_watch_mobile).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.button_settings_save).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.title_bar_iv_right).getVisibility());
    }

    @Test
    public void aMissingOrTakenNumberIsRefusedWithTheCodesMessage() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        TestSupport.call("/loveNumber/addLoveNumber?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID
                + "&mobile=13911112222&nickName=Grandma&avatar=");
        ContactsActivity book = PhoneJobsTest.<ContactsActivity>open(home, R.string.title_activity_contacts).get();
        ListView list = book.findViewById(R.id.children_list);
        TestSupport.waitFor(() -> list.getCount() == 2);
        book.findViewById(R.id.button_contacts_add).performClick();
        ContactDetailActivity detail = TestSupport.next(book);
        EditText name = detail.findViewById(R.id.edit_watch_mobile);
        EditText mobile = detail.findViewById(R.id.edit_password_new);
        View save = detail.findViewById(R.id.button_settings_save);

        // A name without a number is refused by the screen with the add_contact_toast text.
        name.setText("Nobody");
        save.performClick();
        assertEquals(detail.getString(R.string.add_contact_toast), ShadowToast.getTextOfLatestToast());

        mobile.setText(TestSupport.MOBILE); // a user of the watch: the code's own check
        Thread.sleep(600); // the save button ignores a second click within 500 ms
        save.performClick();
        // No wait is needed because this refusal comes from the click itself. The server refusal
        // below, by contrast, has to be awaited.
        assertEquals("该手机号已添加！", ShadowToast.getTextOfLatestToast());

        mobile.setText("13911112222"); // a family number already: the server refuses it
        Thread.sleep(600); // the save button ignores a second click within 500 ms
        save.performClick();
        TestSupport.waitFor(() -> "该号码已存在".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the screen stays open and the server still holds only the one number.
        assertFalse(detail.isFinishing());
        assertEquals(1, loveNumbers().length());
    }

    // ---- 3. call limit ----

    @Test
    public void callLimitShowsTheServersValueAndTurnsItOff() throws Exception {
        Activity detail = watchDetail();
        // The server's call limit is set to 1 before the screen opens, so the switch should load
        // checked.
        TestSupport.call("/deviceConfig/updateCallLimit?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID + "&config=1");
        detail.findViewById(R.id.watch_call_limit).performClick();
        CallLimitActivity limit = TestSupport.next(detail);
        CompoundButton sw = limit.findViewById(R.id.check_swithc_btn_swtich_saving);
        // requesting() being false means the shared loading dialog is down, so the click below
        // comes after the screen's load.
        TestSupport.waitFor(() -> sw.isChecked() && !requesting());
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tv_switch_openshow).getVisibility());

        sw.performClick();
        // optString yields "" when confInfo is absent, so the wait only ends once the server
        // stores "0".
        TestSupport.waitFor(() -> "0".equals(config("/deviceConfig/getCallLimit").optString("confInfo")));
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tv_switch_closeshow).getVisibility());
    }

    // ---- 4. dial pad ----

    @Test
    public void dialPadShowsTheServersValueAndHidesIt() throws Exception {
        Activity detail = watchDetail();
        detail.findViewById(R.id.dial_visible_forbidden).performClick();
        DialVisibleForbiddenActivity dial = TestSupport.next(detail);
        CompoundButton sw = dial.findViewById(R.id.check_swithc_btn_swtich_saving);
        // No value is seeded here, so the switch shows whatever the server holds by default, which
        // the test expects to be on.
        TestSupport.waitFor(() -> sw.isChecked() && !requesting());

        sw.performClick();
        // The -1 fallback keeps an absent mode from ever matching 0.
        TestSupport.waitFor(() -> config("/deviceConfig/getDialConfig").optInt("mode", -1) == 0);
        assertEquals(View.VISIBLE, dial.findViewById(R.id.tv_switch_closeshow).getVisibility());
    }

    // ---- 5. call and SMS history ----

    @Test
    public void historyPagesNewestFirstRefreshesAndDeletesAll() throws Exception {
        Activity detail = watchDetail();
        StringBuilder calls = new StringBuilder();
        // This builds 20 incoming call entries. For example, i=0 gives time "10:10" and mobile
        // "13900001000", and i=19 gives "10:29" and "13900001019". A comma goes before every entry
        // but the first.
        for (int i = 0; i < 20; i++) {
            calls.append(i == 0 ? "" : ",").append("{\"day\":2,\"time\":\"10:").append(10 + i)
                    .append("\",\"commuType\":2,\"mobile\":\"1390000").append(1000 + i).append("\",\"name\":\"Caller\"}");
        }
        // The calls are delivered under the watch's serial number, as the watch itself would
        // report them.
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"calls\":[" + calls + "]}]}");

        detail.findViewById(R.id.watch_callhistory).performClick();
        CommunicationHistoryActivity history = TestSupport.next(detail);
        RecyclerView rv = history.findViewById(R.id.pull_refresh_expandable_list);
        // The first page fills to 20 items. The next page brings the count to 23, and a refresh
        // goes back to 20.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // newest first: today's SMS, then yesterday's incoming and outgoing calls
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("10086", ((TextView) first.findViewById(R.id.tv_event)).getText().toString());
        assertEquals("Your plan renews on the 1st.", ((TextView) first.findViewById(R.id.tv_event_detail)).getText().toString());
        assertEquals(R.drawable.call_sms, iconOf(first.findViewById(R.id.type_icon)));
        assertEquals(R.drawable.call_out, iconOf(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type_icon)));
        assertEquals(R.drawable.call_in, iconOf(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.type_icon)));

        // pull up at the end: the next page
        rv.scrollToPosition(19);
        // The drag only counts as a pull at the end once the list can no longer scroll down.
        TestSupport.waitFor(() -> !rv.canScrollVertically(1));
        // Moving the finger from y 300 up to 200 pulls up at the bottom, which asks for the next
        // page.
        drag(rv, 300, 200);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 23);
        // and past the last page: told so, nothing added
        rv.scrollToPosition(22);
        TestSupport.waitFor(() -> !rv.canScrollVertically(1));
        drag(rv, 300, 200);
        // Past the last page the screen shows its end-of-list toast, and the count stays at 23.
        TestSupport.waitFor(() -> "没有更多记录！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, rv.getAdapter().getItemCount());

        // pull down at the top: the first page again
        rv.scrollToPosition(0);
        TestSupport.waitFor(() -> !rv.canScrollVertically(-1));
        // Moving the finger from y 50 down to 400 at the top pulls down, which reloads the first
        // page.
        drag(rv, 50, 400);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 20);

        history.findViewById(R.id.title_bar_iv_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for both the adapter's count and the laid-out children, so no stale row
        // is still on screen.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0 && rv.getChildCount() == 0);
        assertEquals(history.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The delete also empties the server's records for the watch, not just the list.
        assertEquals(0, TestSupport.call("/communication/getCommunAndCall?token=" + token() + "&deviceId="
                + TestSupport.WATCH_ID + "&type=0&offset=0").getJSONArray("data").length());
    }

    // ---- 6. balance queries ----

    @Test
    public void balanceQueriesAskTheWatchAndStoredRepliesAreListedAndDeleted() throws Exception {
        // The balance screen is built directly with the watch id extra rather than reached through
        // the menus.
        TestSupport.signedInWithWatch();
        Intent intent = new Intent(TestSupport.context(), QueryCoastActivity.class)
                .putExtra("intent_watch_id", TestSupport.WATCH_ID);
        ActivityController<QueryCoastActivity> ctl = Robolectric.buildActivity(QueryCoastActivity.class, intent).setup();
        QueryCoastActivity coast = ctl.get();
        ListView list = coast.findViewById(R.id.cost_list);
        // The store holds no replies at first.
        assertEquals(0, list.getCount());

        coast.findViewById(R.id.query_cost_calls).performClick();
        TestSupport.waitFor(() -> coast.getString(R.string.text_get_watch_sms_command_send).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        coast.findViewById(R.id.query_cost_traffic).performClick();
        TestSupport.waitFor(() -> coast.getString(R.string.text_get_watch_sms_command_send).equals(ShadowToast.getTextOfLatestToast()));
        // Each query button sends its own command to the watch. containsAll means neither the
        // order nor other sent commands affect the check.
        assertTrue(TestSupport.server().commands(TestSupport.WATCH_ID).containsAll(
                java.util.List.of("queryWatchBalance:1", "queryWatchBalance:2")));

        // nothing in the app stores the watch's replies: the test puts two in the store
        BalanceDao.findAllBalanceByWatchId(TestSupport.WATCH_ID);
        // The raw insert binds six arguments into a two-row VALUES list, one reply per row.
        ActiveAndroid.getDatabase().execSQL("INSERT INTO t_balance (watchId, opTime, summary) VALUES (?, ?, ?), (?, ?, ?)",
                new Object[]{TestSupport.WATCH_ID, "20261217090000", "Balance 23.50 yuan",
                        TestSupport.WATCH_ID, "20261218090000", "Data left 312 MB"});
        // Only after the pause and resume does the list show the two inserted rows.
        ctl.pause().resume();
        assertEquals(2, list.getCount());
        // The row with the later opTime comes first.
        assertEquals("Data left 312 MB", ((Balance) list.getItemAtPosition(0)).getSummary());

        coast.findViewById(R.id.title_bar_iv_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        // The delete clears the store as well as the list.
        assertEquals(0, BalanceDao.findAllBalanceByWatchId(TestSupport.WATCH_ID).size());
    }

    // ---- 7. AlarmClockActivity ----

    @Test
    public void alarmClockScreenShowsItsFixedRows() {
        // The alarm clock screen needs no sign-in. Its five rows are fixed and do not come from
        // the server.
        AlarmClockActivity clocks = TestSupport.start(new Intent(TestSupport.context(), AlarmClockActivity.class));
        ListView list = clocks.findViewById(R.id.id_listview_list);
        assertEquals(5, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("001", ((TextView) first.findViewById(R.id.sai_id)).getText().toString());
        assertEquals("张三", ((TextView) first.findViewById(R.id.sai_name)).getText().toString());
        assertEquals("10000000001", ((TextView) first.findViewById(R.id.sai_phone)).getText().toString());
    }

    // ---- helpers ----

    /** The phone's own contacts app as the host offers it: one contact, Auntie May, id 42. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone-number lookups arrive on paths starting with /data/phones and match on the
            // first selection argument, not on the URI.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                // An empty cursor, never null, is returned when there are no arguments or an
                // unknown id.
                if (args != null && "42".equals(args[0])) {
                    c.addRow(new Object[]{42, "13722223333"});
                }
                return c;
            }
            // Every other URI is treated as a contact lookup keyed by its last path segment.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if ("42".equals(uri.getLastPathSegment())) {
                c.addRow(new Object[]{42, "Auntie May"});
            }
            return c;
        }

        /**
         * The provider only answers queries. Type lookups and every write report nothing done.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the screens' shared loading dialog is up: a request of theirs is under way. */
    static boolean requesting() {
        // The check is false while the shared loading dialog field is null or the dialog is
        // hidden.
        return XBaseFragmentActivity.mLoadingDialog != null && XBaseFragmentActivity.mLoadingDialog.isShowing();
    }

    static String token() {
        // This is the token the signed-in session saved, and it is used in every direct server
        // call.
        return SharedPreferenceUtil.getUserToken(TestSupport.context());
    }

    static JSONArray loveNumbers() throws Exception {
        // Returns the server's current family numbers for the test watch, as the "data" array.
        return TestSupport.call("/loveNumber/getLoveNumber?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID)
                .getJSONArray("data");
    }

    static JSONObject config(String path) {
        // optJSONObject returns null when "data" is absent or is not an object.
        return TestSupport.call(path + "?token=" + token() + "&deviceId=" + TestSupport.WATCH_ID).optJSONObject("data");
    }

    static String avatarKey(ContactDetailActivity detail) {
        try {
            java.lang.reflect.Field f = ContactDetailActivity.class.getDeclaredField("mAvatar");
            f.setAccessible(true);
            // String.valueOf turns a null field into "null", so a startsWith("img") wait keeps
            // going until the field is set.
            return String.valueOf(f.get(detail));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The watch's details screen, opened from the home screen's settings item. */
    static Activity watchDetail() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        // The settings item is found by its marker_setting text, falling back to
        // marker_watch_setting.
        View item = TestSupport.withText(home.getWindow().getDecorView(), home.getString(R.string.marker_setting));
        if (item == null) {
            item = TestSupport.withText(home.getWindow().getDecorView(), home.getString(R.string.marker_watch_setting));
        }
        return clickAndNext(home, item).get();
    }

    /** Clicks the item that shows this text and shows the screen it opens. */
    static <T extends Activity> ActivityController<T> open(Activity from, int text) {
        View item = TestSupport.withText(from.getWindow().getDecorView(), from.getString(text));
        // The sought text is the failure message, so a missing item says which one.
        assertNotNull(from.getString(text), item);
        return clickAndNext(from, item);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> clickAndNext(Activity from, View item) {
        // The text view that matched is often not clickable itself, so the loop climbs to the
        // nearest clickable ancestor.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // A one-element array lets the lambda record the intent, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each started screen is taken
        // exactly once.
        TestSupport.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            // The screen is rebuilt with the started intent so its extras reach it. setup() takes
            // the screen through create, start, resume and visible.
            return Robolectric.buildActivity(cls, started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the phone book's row with this name (null: the row without one) and shows the detail screen. */
    static ContactDetailActivity tapRow(ContactsActivity book, ListView list, String name) {
        View r = row(list, name);
        // The position comes from the view and the id from the adapter, so the item click reaches
        // the list's listener as a tap would.
        int position = list.getPositionForView(r);
        list.performItemClick(r, position, list.getItemIdAtPosition(position));
        return TestSupport.next(book);
    }

    static View row(ListView list, String name) {
        // Only the list's attached children are searched, so a row scrolled out of view is not
        // found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            String shown = ((TextView) r.findViewById(R.id.item_name)).getText().toString();
            if (name == null ? shown.isEmpty() : name.equals(shown)) {
                return r;
            }
        }
        return null;
    }

    static int iconOf(View image) {
        // Gives the resource id the image's drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A finger drag on the view from y0 to y1, then released. */
    static void drag(View v, float y0, float y1) {
        // Every event shares the down time t, which marks them as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves, 16 ms apart, step evenly from y0 to y1. For example, drag(rv, 300, 200) puts
        // move 5 at y 250.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        // The finger lifts at y1, 200 ms after the down event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }
}
