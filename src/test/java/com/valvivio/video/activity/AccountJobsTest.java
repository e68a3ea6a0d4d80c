/*
 * Runs account flows as a user would, against the StandIn server: start and stored-user refresh,
 * login, register, SMS limits, Weibo sign-up, server settings, password change, logout, heartbeat
 * and session loss, and account binding. Each test starts logged out with the app aimed at
 * StandIn. It types into views and clicks them, and follows screens through the intents that
 * started() takes from the application's queue. Results are checked both in the app (toasts,
 * preferences, YZBApplication's user) and on the server through StandIn.api and the request log.
 * The started-activity queue, the latest toast and the process-wide server settings are shared
 * between steps, so the order of calls in each test matters.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.offline.OfflineLiveActivity1;
import com.valvivio.video.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/** Jobs 1-7: start, login, register, server settings, change password, logout and session, binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The same Application instance for the whole test. Server settings and preferences outlive
     * single screens, which is why setUp resets them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.use(app);
        // Clears the stored login so a session kept by an earlier test does not carry over into
        // the login screen.
        Preferences.getInstance(app).logout();
    }

    @Test
    public void startRefreshesStoredUserAndShowsLoginAndRegisterPages() throws Exception {
        String phone = StandIn.register("pass123");
        User user = StandIn.signIn(app, phone, "pass123");
        // Renames the user on the server directly, so the new nickname can only reach the app
        // through the refresh on restart.
        StandIn.api("/appgw/usereditinfo", "sessionid", user.getSessionid(), "nickname", "renamed");
        File logo = new File(app.getFilesDir(), "app_logo.png");
        // Deleted first so that a non-empty file afterwards proves the restart wrote the logo
        // again.
        logo.delete();
        restart();
        StandIn.waitFor("stored user refreshed", () -> "renamed".equals(YZBApplication.getUser_2().getNickname()));
        assertTrue(logo.length() > 0);

        LoginMainActivity a = launch();
        // The login page is prefilled with the phone of the stored user.
        assertEquals(phone, text(a, R.id.user_name_et));
        click(a, R.id.offline_login_btn);
        started(OfflineLiveActivity1.class);
        registerPage(a);
        // The register page hides the login links, and closing it brings the login page back with
        // them showing.
        assertEquals(View.GONE, a.findViewById(R.id.login_links_ll).getVisibility());
        click(a, R.id.close_iv);
        StandIn.waitFor("login page again", () -> a.findViewById(R.id.login_btn) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_links_ll).getVisibility());
    }

    @Test
    public void loginByPhoneOpensHomeWithASession() throws Exception {
        LoginMainActivity a = launch();
        logIn(a, "13800000001", StandIn.SEED_PASSWORD);
        // A successful login finishes the login screen, and the stored session id is accepted by
        // the server.
        assertTrue(a.isFinishing());
        String sid = Preferences.getInstance(app).getSessionId();
        assertEquals("ok", StandIn.api("/appgw/userinfo", "sessionid", sid).getString("retval"));
        assertEquals("13800000001", YZBApplication.getUser_2().getName());
    }

    @Test
    public void loginTellsEmptyFieldsUnknownPhoneAndWrongPasswordApart() {
        LoginMainActivity a = launch();
        // Empty fields are refused locally, so their toasts are checked at once. Unknown phone and
        // wrong password need a server reply, so those toasts are waited for.
        tryLogin(a, "", "123456");
        assertToast(R.string.prompt_username_input);
        tryLogin(a, "13800000001", "");
        assertToast(R.string.prompt_password_input);
        tryLogin(a, StandIn.newPhone(), "123456");
        waitToast(R.string.msg_phone_not_registered);
        tryLogin(a, "13800000001", "654321");
        waitToast(R.string.msg_password_wrong);
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerByPhoneWithProfileAndLogo() throws Exception {
        LoginMainActivity a = launch();
        registerPage(a);
        String phone = StandIn.newPhone();
        codeAndPassword(a, phone, "pass123");
        Intent next = started(UserInfoActivity.class);
        // The next screen gets the password as the MD5 of what was typed, not the plain text.
        assertEquals(Utils.getMD5("pass123"), next.getStringExtra("password"));

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        type(info, R.id.user_nickname_et, "Newbie");
        click(info, R.id.user_female_rb);
        click(info, R.id.user_logo_iv);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request as a gallery would, with a file URI to the 8 by 8 PNG written
        // by picture().
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        click(info, R.id.user_info_commit_btn);
        Intent guide = started(GuideFollowFriendsActivity.class);
        waitToast(R.string.msg_registered_success);

        String sid = Preferences.getInstance(app).getSessionId();
        // The logo upload ends after the guide screen opens, so the server's user info is polled
        // until logourl is filled.
        StandIn.waitFor("logo uploaded", () -> !me(sid).optString("logourl").isEmpty());
        JSONObject me = me(sid);
        assertEquals(phone, me.getString("name"));
        assertEquals("Newbie", me.getString("nickname"));
        assertEquals("female", me.getString("gender"));

        GuideFollowFriendsActivity g = Robolectric.buildActivity(GuideFollowFriendsActivity.class, guide).setup().get();
        click(g, R.id.guide_skip_btn);
        started(HomeTabActivity.class);
    }

    @Test
    public void registerChecksPhoneAndPasswordRules() throws Exception {
        LoginMainActivity a = launch();
        registerPage(a);
        click(a, R.id.register_btn);
        assertToast(R.string.msg_phone_number_empty);
        // An 11-digit number is still refused, while StandIn.newPhone numbers, also 11 digits, are
        // accepted, so the check is more than a length test.
        type(a, R.id.register_phone_et, "12345678901");
        click(a, R.id.register_btn);
        assertToast(R.string.msg_phone_number_invalid);

        String phone = StandIn.newPhone();
        // Gets through the SMS code, so the password rules below are reached. Each bad password is
        // paired by index with the toast it must raise.
        codeAndPassword(a, phone, "abc def");
        assertToast(R.string.msg_password_space);
        String[] passwords = {"密码abcdef", "abc*def", "abc"};
        int[] messages = {R.string.msg_password_chinese, R.string.msg_password_asterisk, R.string.msg_password_length};
        for (int i = 0; i < passwords.length; i++) {
            type(a, R.id.reg_password_et, passwords[i]);
            click(a, R.id.register_btn);
            assertToast(messages[i]);
        }
        // After every refusal the register page is still open, and the server has no account for
        // the phone.
        assertNotNull(a.findViewById(R.id.register_phone_et));
        assertEquals("E_USER_NOT_EXISTS", StandIn.api("/appgw/userlogin", "token", phone, "password", "x").getString("retval"));
    }

    @Test
    public void smsCodeRefusedWhenWrongOrAskedAgainTooSoon() throws Exception {
        LoginMainActivity a = launch();
        registerPage(a);
        String phone = StandIn.newPhone();
        type(a, R.id.register_phone_et, phone);
        click(a, R.id.register_btn);
        TextView button = (TextView) a.findViewById(R.id.register_btn);
        StandIn.waitFor("countdown", () -> !button.isEnabled());
        String code = StandIn.smsCode(phone);
        // A code sure to differ from the sent one: 1111 when the sent code is 0000, otherwise
        // 0000.
        type(a, R.id.verification_et, code.equals("0000") ? "1111" : "0000");
        waitToast(R.string.msg_verify_failed);
        // A wrong code leaves the button in its countdown state with the same label it shows right
        // after sending.
        assertEquals("60秒后重新获取", button.getText().toString());

        click(a, R.id.close_iv);
        StandIn.waitFor("login page", () -> a.findViewById(R.id.login_btn) != null);
        click(a, R.id.go_register_tv);
        // Going back to login and on to register keeps the phone typed earlier.
        StandIn.waitFor("register page", () -> phone.equals(text(a, R.id.register_phone_et)));
        click(a, R.id.register_btn);
        // Asking again within the countdown is refused with the too-soon toast. The log's last
        // code for the phone is unchanged, so no second SMS went out.
        waitToast(R.string.msg_get_sms_duration_too_short);
        assertEquals(code, StandIn.smsCode(phone));
    }

    @Test
    public void registerWithWeiboAccount() throws Exception {
        // A fresh device id before the Weibo login.
        newDevice();
        LoginMainActivity a = launch();
        click(a, R.id.weibo_login_tv);
        StandIn.waitFor("bind phone page", () -> a.findViewById(R.id.tip_bind_phone_tv) != null
                && a.findViewById(R.id.tip_bind_phone_tv).getVisibility() == View.VISIBLE);
        String phone = StandIn.newPhone();
        codeAndPassword(a, phone, "pass123");
        started(GuideFollowFriendsActivity.class);
        // The password set on the bind page is accepted by the server in its MD5 form.
        assertEquals("ok", StandIn.api("/appgw/userlogin", "token", phone, "password", Utils.getMD5("pass123")).getString("retval"));

        JSONArray auth = me(Preferences.getInstance(app).getSessionId()).getJSONArray("auth");
        String expire = null;
        // Keeps the expire_time of the last auth entry of type sina.
        for (int i = 0; i < auth.length(); i++) {
            if ("sina".equals(auth.getJSONObject(i).getString("type"))) {
                expire = auth.getJSONObject(i).getString("expire_time");
            }
        }
        assertNotNull("no Weibo account on the user", expire);
        // Whole days left, truncated. A token expiring 30 days after creation, read a few seconds
        // later, gives 29, hence the range 29 to 30.
        long days = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expire).getTime() - System.currentTimeMillis()) / 86400000L;
        assertTrue("Weibo token expires in " + days + " days", days >= 29 && days <= 30);

        // A second Weibo login on the same device goes straight to the home screen.
        LoginMainActivity again = launch();
        click(again, R.id.weibo_login_tv);
        started(HomeTabActivity.class);
    }

    @Test
    public void serverSettingsAreStoredAndAppliedAtStart() throws Exception {
        // Port 1 in both the live setting and the stored one, so the first login cannot reach the
        // server and fails.
        ApiConstant.setYLBHost(StandIn.HOST, 1);
        Preferences.getInstance(app).storageServerInfo(StandIn.HOST, 1);
        LoginMainActivity a = launch();
        tryLogin(a, "13800000001", StandIn.SEED_PASSWORD);
        waitToast(R.string.msg_login_failed);
        click(a, R.id.close_iv);
        // Closing the login page shows the server-choice dialog. Confirming with the default
        // choice opens the main server settings.
        Dialog choose = dialogWith(R.id.confirm);
        choose.findViewById(R.id.confirm).performClick();
        ServerConfigActivity main = Robolectric.buildActivity(ServerConfigActivity.class,
                started(ServerConfigActivity.class)).setup().get();
        // The main settings screen shows the stored port. Saving the StandIn port shows the ok
        // toast and closes the screen.
        assertEquals("1", text(main, R.id.server_addr_hostport));
        type(main, R.id.server_addr_hostport, "" + StandIn.PORT);
        click(main, R.id.server_addr_save);
        assertToast(R.string.ok_str);
        assertTrue(main.isFinishing());

        click(a, R.id.close_iv);
        // The second option opens the spare settings screen, which shows the port just saved from
        // the main one.
        choose.findViewById(R.id.radio_btn_2).performClick();
        choose.findViewById(R.id.confirm).performClick();
        ServerConfigSpareActivity spare = Robolectric.buildActivity(ServerConfigSpareActivity.class,
                started(ServerConfigSpareActivity.class)).setup().get();
        assertEquals("" + StandIn.PORT, text(spare, R.id.server_addr_hostport));
        click(spare, R.id.server_addr_save);
        assertTrue(spare.isFinishing());

        // The live setting is set back to port 1 before restart, so only the start-up reading of
        // stored settings can bring back StandIn's host and port, as the asserts then check.
        ApiConstant.setYLBHost(StandIn.HOST, 1);
        restart();
        assertEquals("http://" + StandIn.HOST + ":" + StandIn.PORT + "/appgw/", ApiConstant.APPGW_HOST);
        assertEquals(StandIn.HOST, ApiConstant.SERVER_HOSTNAME);
        assertEquals(StandIn.PORT, ApiConstant.SERVER_HOSTPORT);
        logIn(launch(), "13800000001", StandIn.SEED_PASSWORD);
    }

    @Test
    public void changePasswordFromMyTab() throws Exception {
        String phone = StandIn.register("pass123");
        HomeTabActivity home = myTab(phone, "pass123");
        // On the reset screen the register ids are reused: register_phone_et takes the old
        // password, verification_et the new one, and reg_password_et its repeat.
        click(home, R.id.item_reset_password_rl);
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class,
                started(ResetPasswordActivity.class)).setup().get();
        type(r, R.id.register_phone_et, "wrong12");
        type(r, R.id.verification_et, "newpass1");
        type(r, R.id.reg_password_et, "newpass2");
        click(r, R.id.register_btn);
        // A repeat that differs is refused locally. A wrong old password is refused by the server,
        // and the right one succeeds and closes the screen.
        assertToast(R.string.msg_password_not_same);
        type(r, R.id.reg_password_et, "newpass1");
        click(r, R.id.register_btn);
        waitToast(R.string.msg_password_wrong);
        type(r, R.id.register_phone_et, "pass123");
        click(r, R.id.register_btn);
        waitToast(R.string.msg_reset_password_success);
        assertTrue(r.isFinishing());
        // The server now takes the new password and answers E_AUTH for the old one.
        assertEquals("ok", StandIn.api("/appgw/userlogin", "token", phone, "password", Utils.getMD5("newpass1")).getString("retval"));
        assertEquals("E_AUTH", StandIn.api("/appgw/userlogin", "token", phone, "password", Utils.getMD5("pass123")).getString("retval"));
    }

    @Test
    public void logoutFromMyTabEndsTheSession() throws Exception {
        HomeTabActivity home = myTab("13800000003", StandIn.SEED_PASSWORD);
        String sid = Preferences.getInstance(app).getSessionId();
        click(home, R.id.logout_btn);
        // The logout button asks for confirmation in a dialog, and the confirm button is pressed
        // there.
        dialogWith(R.id.mydialog_confirm).findViewById(R.id.mydialog_confirm).performClick();
        started(LoginMainActivity.class);
        assertTrue(home.isFinishing());
        // After logout the stored session id is empty and the server answers E_SESSION for the old
        // one.
        assertEquals("", Preferences.getInstance(app).getSessionId());
        assertEquals("E_SESSION", StandIn.api("/appgw/userinfo", "sessionid", sid).getString("retval"));
    }

    @Test
    public void heartbeatWhileScreensOpenAndEndedSessionLeadsBackToLogin() throws Exception {
        Robolectric.buildActivity(GuideFollowFriendsActivity.class).setup().destroy();
        // Counts guest heartbeats (empty session id) already logged, so the wait below needs a new
        // one sent while the login screen is open.
        long guestBeats = beats("", "ok");
        ActivityController<LoginMainActivity> login = launcher();
        StandIn.waitFor("heartbeat before login", () -> beats("", "ok") > guestBeats);
        logIn(login.get(), "13800000002", StandIn.SEED_PASSWORD);
        // The login must not have shown any toast.
        assertEquals(0, ShadowToast.shownToastCount());
        String sid = Preferences.getInstance(app).getSessionId();
        login.destroy();

        ActivityController<GuideFollowFriendsActivity> screen = Robolectric.buildActivity(GuideFollowFriendsActivity.class).setup();
        // With a session stored, heartbeats carry it. The wait ends at the first one the server
        // answered ok.
        StandIn.waitFor("heartbeat with the session", () -> beats(sid, "ok") > 0);
        screen.destroy();
        // Ends the session on the server only, behind the app's back. Opening a screen then gives
        // the invalid-session toast and a login screen started with FLAG_ACTIVITY_CLEAR_TASK, and
        // the stored session is emptied.
        StandIn.api("/appgw/userlogout", "sessionid", sid);
        Robolectric.buildActivity(GuideFollowFriendsActivity.class).setup();
        waitToast(R.string.msg_session_invalid);
        Intent relogin = started(LoginMainActivity.class);
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Preferences.getInstance(app).getSessionId());
    }

    @Test
    public void bindWeiboAndPhoneToTheAccount() throws Exception {
        String phone = StandIn.register("pass123");
        HomeTabActivity home = myTab(phone, "pass123");
        click(home, R.id.item_account_bind_rl);
        BindUserAuthActivity bind = Robolectric.buildActivity(BindUserAuthActivity.class,
                started(BindUserAuthActivity.class)).setup().get();
        // After registering by phone, the bind screen shows the phone and the Weibo row in its
        // unbound state.
        assertEquals(phone, text(bind, R.id.bind_phone_state_tv));
        assertEquals("未绑定", text(bind, R.id.bind_weibo_state_tv));
        // A fresh device id before binding Weibo.
        newDevice();
        click(bind, R.id.bind_weibo_rl);
        // Each tap on the Weibo row toggles it: first bound, then unbound, as the state text
        // shows.
        StandIn.waitFor("Weibo bound", () -> "已绑定".equals(text(bind, R.id.bind_weibo_state_tv)));
        click(bind, R.id.bind_weibo_rl);
        StandIn.waitFor("Weibo unbound", () -> "未绑定".equals(text(bind, R.id.bind_weibo_state_tv)));

        // RecorderActivity opens this screen for result when the account has no phone.
        BindPhoneActivity bp = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class)).setup().get();
        String newPhone = StandIn.newPhone();
        type(bp, R.id.bind_phone_et, newPhone);
        click(bp, R.id.bind_get_code_btn);
        // The code button turns disabled once the code is sent. StandIn's log then has it for the
        // code field.
        StandIn.waitFor("countdown", () -> !bp.findViewById(R.id.bind_get_code_btn).isEnabled());
        type(bp, R.id.bind_code_et, StandIn.smsCode(newPhone));
        type(bp, R.id.bind_password_et, "bound12");
        click(bp, R.id.bind_commit_btn);
        StandIn.waitFor("phone bound", bp::isFinishing);
        // On success the screen finishes with RESULT_OK and returns the new phone in
        // extra_user_phone. The server then accepts that phone with the new password.
        assertEquals(Activity.RESULT_OK, shadowOf(bp).getResultCode());
        assertEquals(newPhone, shadowOf(bp).getResultIntent().getStringExtra("extra_user_phone"));
        assertEquals("ok", StandIn.api("/appgw/userlogin", "token", newPhone, "password", Utils.getMD5("bound12")).getString("retval"));
    }

    // ---------- helpers ----------

    private LoginMainActivity launch() {
        // Returns the login activity already taken through setup.
        return launcher().get();
    }

    private ActivityController<LoginMainActivity> launcher() {
        // Starts the login screen with a MAIN and LAUNCHER intent, as the launcher does.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginMainActivity.class);
        return Robolectric.buildActivity(LoginMainActivity.class, intent).setup();
    }

    /** A new process: no user in memory, the Application started again over the stored data. */
    private void restart() throws Exception {
        // Clears the static user field by reflection and runs onCreate again, so start-up works
        // only from stored data.
        Field user = YZBApplication.class.getDeclaredField("mUser");
        user.setAccessible(true);
        user.set(null, null);
        ((YZBApplication) app).onCreate();
    }

    /**
     * Returns the HomeTabActivity intent the login started. It fails if none starts within the
     * wait.
     */
    private Intent logIn(LoginMainActivity a, String phone, String password) {
        tryLogin(a, phone, password);
        return started(HomeTabActivity.class);
    }

    private void tryLogin(LoginMainActivity a, String phone, String password) {
        type(a, R.id.user_name_et, phone);
        type(a, R.id.password_et, password);
        click(a, R.id.login_btn);
    }

    /**
     * Logs in, builds home from the started intent and opens the my tab. It waits until the tab
     * shows the ID with this phone, meaning the user's data has loaded.
     */
    private HomeTabActivity myTab(String phone, String password) {
        Intent intent = logIn(launch(), phone, password);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        click(home, R.id.tab_my);
        StandIn.waitFor("my tab", () -> home.findViewById(R.id.mine_id_tv) != null
                && ("ID:" + phone).equals(text(home, R.id.mine_id_tv)));
        return home;
    }

    /**
     * Waits for the register phone field, because the register page loads into the same activity.
     */
    private static void registerPage(LoginMainActivity a) {
        click(a, R.id.go_register_tv);
        StandIn.waitFor("register page", () -> a.findViewById(R.id.register_phone_et) != null);
    }

    /** Register page: phone, SMS code (countdown), the code, password, then the button. */
    private void codeAndPassword(Activity a, String phone, String password) throws Exception {
        type(a, R.id.register_phone_et, phone);
        click(a, R.id.register_btn);
        TextView button = (TextView) a.findViewById(R.id.register_btn);
        StandIn.waitFor("countdown", () -> !button.isEnabled());
        assertEquals("60秒后重新获取", button.getText().toString());
        type(a, R.id.verification_et, StandIn.smsCode(phone));
        StandIn.waitFor("code verified", button::isEnabled);
        assertEquals(app.getString(R.string.register_complete), button.getText().toString());
        type(a, R.id.reg_password_et, password);
        click(a, R.id.register_btn);
    }

    /**
     * Drains the application's started-activity queue until an intent for this class appears.
     * Intents for other classes are dropped on the way, so later calls only see newer starts. The
     * one-element array carries the match out of the lambda.
     */
    private Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        StandIn.waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns the first showing dialog that contains the view. It fails at once rather than
     * waiting.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shown with " + id);
    }

    /**
     * Wraps checked exceptions so it can be called inside waitFor lambdas.
     */
    private JSONObject me(String sid) {
        try {
            return StandIn.api("/appgw/userinfo", "sessionid", sid).getJSONObject("retinfo");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void newDevice() {
        // Tagged with System.nanoTime, so each call sets a device id different from the last.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
    }

    /**
     * An 8 by 8 PNG written to the cache dir as the picked profile picture.
     */
    private File picture() throws Exception {
        File f = new File(app.getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Heartbeats with this session that the stand-in answered with this result. */
    private static long beats(String sid, String result) {
        // The session id may be the first query parameter or follow an &, and must be followed by
        // & or the end of the query. For example, a log line "/appgw/userheartbt?sessionid=&v=1 ->
        // ok" counts as one guest beat for sid "" and result "ok".
        return StandIn.log().lines()
                .filter(l -> l.matches(".*/appgw/userheartbt\\?(.*&)?sessionid=" + sid + "(&.*)? -> " + result)).count();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertToast(int res) {
        // Reads the latest toast at once, for checks made without a server call.
        assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void waitToast(int res) {
        // Polls until the latest toast matches, for checks that wait on a server reply.
        StandIn.waitFor("toast " + app.getString(res), () -> app.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }
}
