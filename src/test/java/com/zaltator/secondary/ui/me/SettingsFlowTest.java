/*
 * Drives the settings screen and each screen it opens against a fresh test server: password
 * change, device list, cache clearing, about and update check, update download, account closing,
 * policy pages and phone change. A test clicks a settings row, takes the intent that awaitStarted
 * returns, builds the next activity from it, then types into fields and clicks, asserting on
 * toasts, result codes and the server's recorded state. The update tests edit the server's
 * "client_update" config so the app sees a newer version. The download test runs a local HTTP
 * server on loopback that answers one path with 404 and another with a body sent without its
 * length.
 */
package com.zaltator.secondary.ui.me;

import static com.zaltator.secondary.ui.me.MeTestKit.STUDENT_PASSWORD;
import static com.zaltator.secondary.ui.me.MeTestKit.STUDENT_PHONE;
import static com.zaltator.secondary.ui.me.MeTestKit.await;
import static com.zaltator.secondary.ui.me.MeTestKit.awaitStarted;
import static com.zaltator.secondary.ui.me.MeTestKit.awaitToast;
import static com.zaltator.secondary.ui.me.MeTestKit.click;
import static com.zaltator.secondary.ui.me.MeTestKit.signIn;
import static com.zaltator.secondary.ui.me.MeTestKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zaltator.secondary.R;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.loginregister.ResetPasswordAct;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.SystemInfoUtils;
import com.zaltator.secondary.utils.VersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Account;
import standin.StandInServer;

/**
 * The settings screen and what it opens, through the real screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    /**
     * Replaced in every setUp; its state() exposes the accounts, tokens, sign-in codes and config
     * the tests read and change.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = MeTestKit.freshServer();
    }

    private PreSetupAct openSettings() {
        // Each call builds a new settings activity.
        return Robolectric.buildActivity(PreSetupAct.class).setup().get();
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() {
        signIn();
        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_set_pwd);
        Intent intent = awaitStarted(settings);
        assertEquals(ResetPasswordAct.class.getName(), intent.getComponent().getClassName());
        ResetPasswordAct change = Robolectric.buildActivity(ResetPasswordAct.class, intent).setup().get();

        // A wrong old password with a valid new one: the toast shows, the screen stays open and
        // the server keeps the old password.
        type(change, R.id.et_old_password, "wrong999");
        type(change, R.id.et_password, "newpass88");
        click(change, R.id.btn_submit);
        awaitToast("原密码错误");
        assertFalse(change.isFinishing());
        assertEquals(STUDENT_PASSWORD, server.state().accounts.get(STUDENT_PHONE).password);

        // Only the old password is retyped; the new-password field still holds "newpass88" from
        // the first try.
        type(change, R.id.et_old_password, STUDENT_PASSWORD);
        click(change, R.id.btn_submit);
        awaitToast("密码修改成功");
        assertTrue(change.isFinishing());

        // Signing in from the guide screen with the former password now fails.
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        type(guide, R.id.et_phone, STUDENT_PHONE);
        type(guide, R.id.et_password, STUDENT_PASSWORD);
        ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
        click(guide, R.id.btn_submit);
        awaitToast("手机号或密码错误");
        // The second login starts from an empty login record, so the phone checked afterwards
        // comes from this login and not from the earlier signIn.
        EtsApplication.userLoginInfo = new UserLoginRespone();
        type(guide, R.id.et_password, "newpass88");
        click(guide, R.id.btn_submit);
        // A successful login starts the next screen.
        assertNotNull(awaitStarted(guide));
        assertEquals(STUDENT_PHONE, EtsApplication.userLoginInfo.getPhone());
    }

    @Test
    public void deviceListShowsThisDeviceAndTheLimit() {
        signIn();
        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_set_device);
        CommonUseDeviceAct devices = Robolectric.buildActivity(CommonUseDeviceAct.class,
                awaitStarted(settings)).setup().get();
        LinearLayout list = devices.findViewById(R.id.layout_device);
        await("the device list", () -> list.getChildCount() > 0);

        // Only the device signed in by signIn is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Android", ((TextView) list.findViewById(R.id.tv_device_type)).getText().toString());
        String name = SystemInfoUtils.getDeviceName();
        String shown = ((TextView) list.findViewById(R.id.tv_device_name)).getText().toString();
        // The shown name must start with at most the first 16 characters of the device name;
        // Math.min covers shorter names, e.g. an 11-character name is compared whole.
        assertTrue(shown, shown.startsWith(name.substring(0, Math.min(16, name.length()))));
        String tip = ((TextView) devices.findViewById(R.id.tv_commonuse_device_num_tip)).getText().toString();
        assertTrue(tip, tip.contains("最多限制在3台"));
    }

    @Test
    public void clearingTheCacheDeletesTheDownloadedResources() throws IOException {
        // A downloaded file one directory below the resource folder of the user directory.
        File download = new File(SystemConstant.APP_BASE_USER_DIR + "/resource/set_1/part.mp3");
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), new byte[]{1, 2, 3});

        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_set_clear);
        CacheManagerAct cache = Robolectric.buildActivity(CacheManagerAct.class, awaitStarted(settings)).setup().get();
        click(cache, R.id.rl_set_all);
        // The confirmation dialog opened by the clear-all row.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        awaitToast(cache.getString(R.string.str_cleared));
        assertFalse(download.exists());
        // The emptied directory goes as well, not only the file.
        assertFalse(download.getParentFile().exists());
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckTellsIfANewerOneIsOut() {
        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_set_about);
        AboutAct about = Robolectric.buildActivity(AboutAct.class, awaitStarted(settings)).setup().get();
        String version = ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString();
        // The about screen's version text ends with the app's version string.
        assertTrue(version, version.endsWith(VersionUtils.getVersionString()));

        click(settings, R.id.layout_set_update);
        // With the server config unchanged, the update check reports that the app is current.
        awaitToast("已经是最新版本");

        JsonObject newest = server.state().config.getAsJsonObject("client_update");
        // The version name and the text set here are what the update dialog shows below.
        newest.addProperty("client_verions_name", "9.9");
        newest.addProperty("text", "修复录音问题");
        Dialog update = offerUpdate(settings);
        assertEquals("发现新版本:9.9", ((TextView) update.findViewById(R.id.tv_update_version)).getText().toString());
        assertEquals("修复录音问题", ((TextView) update.findViewById(R.id.message)).getText().toString());
    }

    /** Makes the server's newest version newer than the app, asks for updates and gives the dialog that offers it. */
    private Dialog offerUpdate(PreSetupAct settings) {
        // The server's version code is set one above the app's, e.g. 10 becomes 11, so the check
        // finds a newer version.
        server.state().config.getAsJsonObject("client_update").addProperty("client_version", VersionUtils.getVersionCode() + 1);
        // Earlier dialogs are cleared, so the wait below only sees the dialog from this click.
        ShadowDialog.reset();
        click(settings, R.id.layout_set_update);
        // Only a dialog holding the update-version view counts, so another kind of dialog does not
        // end the wait.
        await("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_version) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Offers the update at the link and starts its download from the dialog. */
    private void downloadUpdate(PreSetupAct settings, String link) {
        // The link is set before the update is offered, and the dialog's OK button starts
        // downloading from it.
        server.state().config.getAsJsonObject("client_update").addProperty("link", link);
        offerUpdate(settings).findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aMissingUpdateIsAskedForOnceAndOneSentWithoutItsLengthIsInstalled() throws Exception {
        // External storage is reported as mounted for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port; the server listens only on loopback.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Counts each request and answers 404 with no body.
        files.createContext("/missing.apk", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        files.createContext("/ets.apk", exchange -> {
            // A length of 0 makes the response chunked, so the 5000 bytes arrive without a
            // Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[5000]);
            }
        });
        files.start();
        // The base address uses the port actually bound.
        String base = "http://" + files.getAddress().getHostString() + ":" + files.getAddress().getPort();
        try {
            PreSetupAct settings = openSettings();
            downloadUpdate(settings, base + "/missing.apk");
            await("the update asked for", () -> asked.get() > 0);
            // After a pause the count is still one, so the failed download is not requested again.
            Thread.sleep(1500);
            assertEquals(1, asked.get());

            downloadUpdate(settings, base + "/ets.apk");
            Intent install = awaitStarted(settings);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file saved under the download folder holds all 5000 bytes, even though no length
            // was sent.
            assertEquals(5000, new File(SystemConstant.APP_BASE_USER_DIR + "/download/ets.apk").length());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            files.stop(0);
        }
    }

    @Test
    public void closingTheAccountNeedsTheCodeSentToItsPhone() {
        signIn();
        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_close_account);
        UserCloseAct close = Robolectric.buildActivity(UserCloseAct.class, awaitStarted(settings)).setup().get();
        click(close, R.id.btn_get_auth_code);
        // The code is read from the server's record of the codes it sent.
        await("the code sent", () -> server.state().codes.containsKey(STUDENT_PHONE));
        String code = server.state().codes.get(STUDENT_PHONE);

        // A code that surely differs from the one sent: "2222" if the code was "1111", otherwise
        // "1111".
        type(close, R.id.et_auth_code, code.equals("1111") ? "2222" : "1111");
        click(close, R.id.btn_close_account);
        awaitToast(StringConstant.STR_AUTHCODE_ERROR);
        // The wrong code leaves the account in place.
        assertNotNull(server.state().accounts.get(STUDENT_PHONE));

        type(close, R.id.et_auth_code, code);
        click(close, R.id.btn_close_account);
        // With the right code the guide screen opens, the account is deleted and no token is left
        // for its phone.
        assertEquals(GuidePageActivity.class.getName(), awaitStarted(close).getComponent().getClassName());
        assertNull(server.state().accounts.get(STUDENT_PHONE));
        assertFalse(server.state().tokens.containsValue(STUDENT_PHONE));
    }

    @Test
    public void policyPagesOpenTheAddressesTheServerGives() {
        PreSetupAct settings = openSettings();
        click(settings, R.id.layout_name_validate);
        Intent validate = awaitStarted(settings);
        // The real-name page address is built from the server's base address, not fixed in the
        // app.
        assertEquals(server.url("files/policy.html?page=auth"), validate.getStringExtra("authUrl"));
        UserNameValidateAct validation = Robolectric.buildActivity(UserNameValidateAct.class, validate).setup().get();
        WebView validationPage = validation.findViewById(R.id.webview_policy);
        assertEquals(validate.getStringExtra("authUrl"), Shadows.shadowOf(validationPage).getLastLoadedUrl());
        // Pressing back on the validation page returns RESULT_OK.
        validation.onBackPressed();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(validation).getResultCode());

        click(settings, R.id.layout_complain);
        UserComplainAct complain = Robolectric.buildActivity(UserComplainAct.class, awaitStarted(settings)).setup().get();
        WebView complainPage = complain.findViewById(R.id.webview_policy);
        // The complaint page's address arrives asynchronously, so the test waits until a URL has
        // loaded.
        await("the complaint page", () -> Shadows.shadowOf(complainPage).getLastLoadedUrl() != null);
        assertEquals(server.url("files/policy.html?page=feedback"), Shadows.shadowOf(complainPage).getLastLoadedUrl());
    }

    @Test
    public void phoneChangeMovesTheAccountAndEndsTheSession() throws InterruptedException {
        signIn();
        String newPhone = "13900000009";
        ChangePhoneAct change = Robolectric.buildActivity(ChangePhoneAct.class).setup().get();
        type(change, R.id.et_old_phone, STUDENT_PHONE);
        type(change, R.id.et_new_phone, newPhone);
        click(change, R.id.btn_get_auth_code);
        await("the code sent", () -> server.state().codes.containsKey(newPhone));
        // While the countdown runs, another tap sends no second code.
        String code = server.state().codes.remove(newPhone);
        click(change, R.id.btn_get_auth_code);
        // The pause gives a second request time to reach the server before the check.
        Thread.sleep(1000);
        assertFalse(server.state().codes.containsKey(newPhone));
        // The code is put back so the server accepts it on submit.
        server.state().codes.put(newPhone, code);
        type(change, R.id.et_auth_code, code);
        click(change, R.id.btn_submit);

        await("the phone changed", change::isFinishing);
        // Changing the phone ends the session: the screen finishes with the logout result code.
        assertEquals(EtsConstant.RESULT_LOGOUT, Shadows.shadowOf(change).getResultCode());
        Account account = server.state().accounts.get(newPhone);
        // The account now sits under the new phone, records its old phone and is gone from the old
        // key.
        assertEquals(STUDENT_PHONE, account.old_phone);
        assertNull(server.state().accounts.get(STUDENT_PHONE));
    }
}
