/*
 * Tests the family chat with the watch's group. Messages are sent and received through
 * NimServiceStandIn in the team session named "team" plus the watch id, and each is checked both
 * on the chat screen and in the stored history. The static helpers here, which CallJobsTest also
 * uses, click a home menu item by its label, wait for and start one launched activity, and mark an
 * activity as top of the task. Other tests cover the unread badge and notification, clearing the
 * history, forwarding a voice message's URL to the watch, and logging in again after a kick-out.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.ui.activity.ChatActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.StatusCode;
import com.justalk.cloud.lemon.MtcCloud;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Family chat with the watch's group through the IM service. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The watch's group session id; for a watch id of 7 it would be "team7".
     */
    private static final String TEAM = "team" + TestSupport.WATCH_ID;

    /** Clicks the home menu's item with this name. */
    static void clickHomeMenu(Activity home, int name) {
        // The label is read from the app's resources, so the match follows the current language.
        String text = home.getString(name);
        RecyclerView menu = home.findViewById(R.id.rc_home_bottom_menu);
        // Menu rows exist only after layout. item lays the menu out on each try, and the wait
        // lasts until a row with this label is there.
        waitFor(() -> item(menu, text) != null);
        item(menu, text).performClick();
    }

    private static View item(RecyclerView menu, String text) {
        // The menu is measured at an exact width of 1080 and a height of at most 1920, then laid
        // out, so the RecyclerView creates and binds its row views without a real screen.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            TextView name = child.findViewById(R.id.tv_home_menu_item_name);
            // contentEquals compares the shown CharSequence, which may be styled, with the plain
            // label.
            if (name != null && text.contentEquals(name.getText())) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the activity to start one of this class (skipping others it started) and shows it. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) {
        // The one-slot array lets the lambda hand the matching intent out, because a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each try drains every started intent and drops those for other classes or with no
            // component. A dropped intent is gone for good, so a later call will not see it.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return TestSupport.start(started[0]);
    }

    /** Tells the host's activity manager that this activity is on top of the app's task, as Android would. */
    static void onTop(Activity activity) {
        // A single task is reported, with this activity as both its top and its base; setTasks
        // replaces the list the shadow held before.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private static List<String> shown(Activity chat) {
        // The message list is found by the tag MessageFragment.TAG_LIST inside the chat's fragment
        // container.
        ViewGroup list = chat.findViewById(R.id.rl_chat_activity).findViewWithTag(MessageFragment.TAG_LIST);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Walks the views depth-first and adds each TextView's text in child order, EditTexts included
     * since they are TextViews. Views of any other kind add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ChatActivity openChat(Activity home) {
        clickHomeMenu(home, R.string.marker_chat);
        // Takes the chat screen that the chat menu item starts; any other activities started
        // meanwhile are skipped.
        return opened(home, ChatActivity.class);
    }

    @Test
    public void homeMenuChatOpensTheWatchsSessionAndSendsText() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        ChatActivity chat = openChat(home);
        TextView title = chat.findViewById(R.id.title_bar_name);
        assertEquals("Watch 1", title.getText().toString());

        View fragment = chat.findViewById(R.id.rl_chat_activity);
        ((EditText) fragment.findViewWithTag(MessageFragment.TAG_INPUT)).setText("hello watch");
        // The message is typed into the fragment's input and sent through its send button, both
        // found by their tags.
        fragment.findViewWithTag(MessageFragment.TAG_SEND).performClick();

        assertTrue(shown(chat).contains("hello watch"));
        // The sent message must also be stored exactly once in the team session, not only drawn on
        // screen.
        List<IMMessage> kept = NimServiceStandIn.queryMessages(TEAM, SessionTypeEnum.Team);
        assertEquals(1, kept.size());
        assertEquals("hello watch", kept.get(0).getContent());
    }

    @Test
    public void aMessageFromTheGroupShowsTheBadgeAndANotificationThatOpensTheChat() throws Exception {
        // A second watch is put on the server and bound to the same account. Its group and this
        // watch's group each get one message below.
        TestSupport.freshServer().deliver("{\"watches\":[{\"serialNum\":\"WH20230002\",\"online\":true}]}");
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE, "WH20230002", "735086");
        Activity home = TestSupport.watchesShown(TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD));
        RecyclerView menu = home.findViewById(R.id.rc_home_bottom_menu);
        // Waits until the chat item is on the menu, so its icon can be checked once the messages
        // arrive.
        waitFor(() -> item(menu, home.getString(R.string.marker_chat)) != null);
        IMMessage other = MessageBuilder.createTextMessage("team10002", SessionTypeEnum.Team, "hi from watch 2");
        other.setFromAccount("10002");
        NimServiceStandIn.deliverMessage(other);
        NimServiceStandIn.deliverMessage(fromWatch("are you home?"));

        // The unread badge shows as the chat icon switching to the home_chat_hint drawable, and
        // the shadow records which resource a drawable was made from.
        waitFor(() -> shadowOf(((ImageView) item(menu, home.getString(R.string.marker_chat))
                .findViewById(R.id.iv_home_menu_item_icon)).getDrawable()).getCreatedFromResId() == R.drawable.home_chat_hint);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two messages arrived but only one notification is posted, and its intent opens the chat
        // that shows this watch's message.
        assertEquals(1, posted.size());
        // The notification's content PendingIntent keeps the intent it was made from, so starting
        // that intent opens the chat as a tap would.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ChatActivity chat = TestSupport.start(open);
        assertTrue(shown(chat).contains("are you home?"));
    }


    @Test
    public void aMessageWhileTheChatIsOpenShowsThereWithoutANotification() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        ChatActivity chat = openChat(home);
        // With the chat already open, an arriving message is drawn there and posts no
        // notification.
        NimServiceStandIn.deliverMessage(fromWatch("on my way"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(chat).contains("on my way"));
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void clearingTheHistoryAfterConfirmEmptiesTheSession() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        NimServiceStandIn.deliverMessage(fromWatch("old news"));
        ChatActivity chat = openChat(home);
        assertTrue(shown(chat).contains("old news"));

        // The title bar's right icon asks for confirmation before clearing the history. Confirming
        // empties both the screen and the stored team session.
        chat.findViewById(R.id.title_bar_iv_right).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.dialog_clear_chatting), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(chat).isEmpty());
        assertTrue(NimServiceStandIn.queryMessages(TEAM, SessionTypeEnum.Team).isEmpty());
    }

    @Test
    public void aVoiceMessagesUrlGoesToTheSelectedWatch() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        // The chat is opened first. The broadcast below then carries the uploaded file's info JSON
        // in the extra "info", and it reaches only receivers that hold the NIM_FILE_URL
        // permission.
        openChat(home);
        // as the chat module does once a voice message is uploaded
        home.sendBroadcast(new Intent("com.dorrinex.android.kidswatch.main.NIM_FILE_URL")
                .putExtra("info", "{\"url\":\"https://nos.example/voice/ab12.aac?download=1\"}"),
                "com.dorrinex.android.kidswatch.permission.NIM_FILE_URL");

        // The server records sendVoice2Device: followed by the URL with its query part dropped.
        waitFor(() -> TestSupport.server().commands(TestSupport.WATCH_ID).contains("sendVoice2Device:https://nos.example/voice/ab12.aac"));
        long until = System.currentTimeMillis() + 1000; // a second delivery would come by then
        // After a second of real time, exactly one sendVoice2Device command must be recorded, so
        // any repeated delivery fails the test.
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, TestSupport.server().commands(TestSupport.WATCH_ID).stream().filter(c -> c.startsWith("sendVoice2Device")).count());
    }

    @Test
    public void loggedInElsewhereTheAppAsksToLogInAgain() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        waitFor(() -> MtcCloud.loggedInUser() != null);
        onTop(home);
        // A KICKOUT status from the IM service logs the call service out and shows a dialog.
        // Confirming it opens login, and logging in there must log the call service in again.
        NimServiceStandIn.setStatus(StatusCode.KICKOUT);

        waitFor(() -> MtcCloud.loggedInUser() == null);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该账户在其他手机上登录,请重新登录！", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = opened(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_number_edit)).setText(TestSupport.MOBILE);
        ((EditText) login.findViewById(R.id.password_edit)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> MtcCloud.loggedInUser() != null);
    }

    /**
     * Builds a text message in this watch's team session, sent from the account named by the watch
     * id; a watch id of 7 gives the sender "7".
     */
    private static IMMessage fromWatch(String text) {
        IMMessage message = MessageBuilder.createTextMessage(TEAM, SessionTypeEnum.Team, text);
        message.setFromAccount("" + TestSupport.WATCH_ID);
        return message;
    }
}
