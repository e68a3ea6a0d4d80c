/*
 * Checks the About screen and what each of its rows opens, the terms link on the register page,
 * the update check, and the free-traffic page's phone and SMS-code checks. Each test starts
 * pointed at the StandIn server with the seeded user signed in. Rows are followed by clicking and
 * taking the next started intent from the About activity's shadow, so intents are consumed in
 * order. The update test reads the offered version from the server first and lowers the installed
 * version, so both its dialog and its download link follow the server's data.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 35 (About and each of its rows) and job 36 (update check and download). */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {
    /**
     * The Robolectric application, shared with StandIn so server settings and the session land in
     * its preferences.
     */
    private Application app;
    /**
     * Null until openAbout runs, so tap may only be called after it.
     */
    private AboutActivity about;

    /**
     * Runs before each test so the About rows and the feedback user info see a logged-in seeded
     * account.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
        StandIn.signIn(app, "13800000001", StandIn.SEED_PASSWORD);
    }

    private void openAbout() {
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Takes the next started intent off the queue and fails if the click started nothing, so each
     * call checks its own row and not a leftover from an earlier one.
     */
    private Intent tap(int rowId) {
        about.findViewById(rowId).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertNotNull("row opened nothing", next);
        return next;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachAboutRowOpensItsPage() {
        openAbout();
        // The About header and the About-us page are both expected to show the same version
        // string.
        assertEquals("V2.0.9", text(about, R.id.version_name_tv));

        Intent us = tap(R.id.about_us_rl);
        // Builds the page from the very intent the row started, so the version text is read from
        // the page a user would see.
        assertEquals("V2.0.9", text(Robolectric.buildActivity(AboutValvivioActivity.class, us).setup().get(), R.id.about_version_tv));
        Intent copyright = tap(R.id.copyright_rl);
        assertEquals(CopyrightActivity.class.getName(), copyright.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(CopyrightActivity.class, copyright).setup().get().isFinishing());

        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, tap(R.id.manual_rl)).setup().get();
        // The help row opens WebViewActivity, and the URL its WebView last loaded is the help
        // page.
        assertEquals("http://app.example/help/", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        Intent rate = tap(R.id.comment_rl);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens an ACTION_VIEW market link built from this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        ShareYzbActivity share = Robolectric.buildActivity(ShareYzbActivity.class, tap(R.id.share_yzb_rl)).setup().get();
        ((EditText) share.findViewById(R.id.share_yzb_et)).setText("一起来看路况直播");
        // The share button wraps an ACTION_SEND intent in a chooser, and the send intent carries
        // the text typed above as EXTRA_TEXT.
        share.findViewById(R.id.share_yzb_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("一起来看路况直播", send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(FreeMonthlyTrafficActivity.class.getName(), tap(R.id.free_traffic_monthly_rl).getComponent().getClassName());

        // The feedback row opens an AlertDialog whose only view is the text box. The typed text is
        // then sent with the positive button.
        about.findViewById(R.id.feedback_rl).performClick();
        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(feedback).getView()).setText("地图加载慢");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Feedback is kept in the feedback preferences file, not sent to StandIn, so the test
        // polls that file until it holds the text and the signed-in user's phone.
        StandIn.waitFor("feedback kept", () -> app.getSharedPreferences("umeng_fb", 0)
                .getString("feedbacks", "").contains("地图加载慢"));
        StandIn.waitFor("feedback user", () -> app.getSharedPreferences("umeng_fb", 0)
                .getString("user_info", "").contains("13800000001"));

        // With the version as installed, the check ends in the latest-version toast. The update
        // test below lowers the installed version to get the opposite case.
        about.findViewById(R.id.manual_check_update_rl).performClick();
        StandIn.waitFor("latest-version toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void termsOpenFromTheRegisterPage() {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.go_register_tv).performClick();
        // The register page replaces the login content in the same activity, so the terms link
        // only exists once it has loaded.
        StandIn.waitFor("register page", () -> login.findViewById(R.id.service) != null);
        login.findViewById(R.id.service).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), terms.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(TextActivity.class, terms).setup().get().isFinishing());
    }

    /**
     * The expected title and link come from the StandIn version endpoint rather than literals, so
     * the test follows whatever the seed data offers.
     */
    @Test
    public void newerVersionOffersUpdateAndDownload() throws Exception {
        // The shared stand-in offers seed.json's version; this device runs an older install of the app.
        JSONObject offered = StandIn.api("/appgw/version").getJSONObject("retinfo");
        // Lowered before openAbout builds the activity, so the version the check compares against
        // is already older than the offered one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.8";
        openAbout();
        about.findViewById(R.id.manual_check_update_rl).performClick();
        StandIn.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is a fixed prefix followed by the offered version_name.
        assertEquals("发现新版本：" + offered.getString("version_name"), ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        // The later button is visible, so the update is offered as optional here.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_later).getVisibility());

        dialog.findViewById(R.id.btn_update_now).performClick();
        // Choosing update now closes the dialog at once. The download intent may come later, so it
        // is peeked for until present and only then taken.
        assertFalse(dialog.isShowing());
        StandIn.waitFor("download started", () -> shadowOf(about).peekNextStartedActivity() != null);
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is an ACTION_VIEW on the offered version_url.
        assertEquals(offered.getString("version_url"), download.getDataString());
    }

    @Test
    public void freeTrafficChecksThePhoneNumber() {
        FreeMonthlyTrafficActivity page = Robolectric.buildActivity(FreeMonthlyTrafficActivity.class).setup().get();
        EditText phone = page.findViewById(R.id.register_phone_et);
        View getCode = page.findViewById(R.id.register_btn);
        // Both clear buttons are first pressed on empty fields and must do nothing harmful.
        page.findViewById(R.id.clear_phone_number_iv).performClick();
        page.findViewById(R.id.clear_verification_iv).performClick();

        // A seven-digit number is refused with the invalid-number toast, and once cleared the
        // empty-number toast appears. Both are checked at once because no server call is made.
        phone.setText("1380000");
        getCode.performClick();
        assertEquals(page.getString(R.string.msg_phone_number_invalid), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.clear_phone_number_iv).performClick();
        assertEquals("", phone.getText().toString());
        getCode.performClick();
        assertEquals(page.getString(R.string.msg_phone_number_empty), ShadowToast.getTextOfLatestToast());

        EditText code = page.findViewById(R.id.verification_et);
        code.setText("12");
        page.findViewById(R.id.clear_verification_iv).performClick();
        assertEquals("", code.getText().toString());

        // a valid number gets a code: a wrong one fails, the one sent passes
        String number = StandIn.newPhone();
        phone.setText(number);
        getCode.performClick();
        // The page shows a dialog while the code is requested. Its closing means the send
        // returned, so StandIn's log now holds the code.
        StandIn.waitFor("the code sent", () -> !ShadowDialog.getLatestDialog().isShowing());
        String sent = StandIn.smsCode(number);
        ImageView mark = page.findViewById(R.id.clear_verification_iv);
        // Picks a code sure to differ from the one sent: 1111 if the sent code is 0000, otherwise
        // 0000.
        code.setText("0000".equals(sent) ? "1111" : "0000");
        // The clear button for the code doubles as the verification mark. Its drawable switches to
        // the fail icon for a wrong code and to the pass icon for the sent one.
        StandIn.waitFor("failed", () -> mark.getDrawable() != null && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.login_icon_test_fail);
        code.setText(sent);
        StandIn.waitFor("verified", () -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.login_icon_test_pass);
    }
}
