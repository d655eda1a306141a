/*
 * Starts a JDK HttpServer at the host and port read from the app's host.properties asset. It
 * answers every path with the text in reply and records each request's path and body. send() fires
 * a UserInfoRequest and pumps the paused main looper until onSuccess or onError has run. Each test
 * sets reply, sends, and checks the fields the callbacks filled. The cases are a success, a
 * non-zero code, an unparseable body, a field of the wrong JSON type, and a stopped server.
 */
package com.zaltator.secondary.request.baserequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zaltator.secondary.model.user.UserInfo;
import com.zaltator.secondary.request.loginregister.UserInfoRequest;
import com.zaltator.secondary.utils.ErrorUtils;
import com.zaltator.secondary.utils.SystemConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The request layer against a small server of the test's own, listening where the app's host
 * setting (assets/host.properties) points: each kind of reply reaches the right callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    /**
     * Loaded for each test before the server binds, and read again by hostComesFromTheSetting.
     */
    private final Properties setting = new Properties();
    private HttpServer server;
    /**
     * These three cross threads: the test writes reply, the server's handler thread reads it and
     * writes the path and body, and the test reads those back.
     */
    private volatile String reply;
    private volatile String postedPath;
    private volatile String postedBody;

    /**
     * Written by callbacks that run on the main looper, which send() idles from the test thread.
     */
    private UserInfo data;
    private String errorCode;
    private String errorMessage;
    private boolean onMainThread;

    @Before
    public void startServer() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("host.properties")) {
            setting.load(in);
        }
        // Integer.parseInt throws if the port entry is missing or not a number, which fails setup.
        InetSocketAddress address = new InetSocketAddress(setting.getProperty("host"),
                Integer.parseInt(setting.getProperty("port")));
        try {
            server = HttpServer.create(address, 0);
        } catch (BindException e) {
            // The app's server stand-in, left running in this JVM by another test, holds the port.
            standin.StandInServer.start().stop();
            // Retried only once; a second BindException fails the test.
            server = HttpServer.create(address, 0);
        }
        // The root context matches every path. The request is recorded before the reply is sent.
        server.createContext("/", exchange -> {
            postedPath = exchange.getRequestURI().getPath();
            postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what Content-Length needs.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    @Test
    public void hostComesFromTheSetting() {
        String host = setting.getProperty("host");
        assertEquals("http://" + host + ":" + setting.getProperty("port"), SystemConstant.HOST_IP);
        assertEquals(host, SystemConstant.LONGLINK_HOST);
        assertEquals(Integer.parseInt(setting.getProperty("longlink_port")), SystemConstant.LONGLINK_PORT);
    }

    @Test
    public void successFillsTheResponseFromDataOnTheMainThread() {
        // Code "0" counts as success, and the data object's fields are copied onto the UserInfo
        // passed to onSuccess.
        reply = "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"can_change_phone\":\"1\",\"old_phone\":\"13800000000\"}}";
        send();
        assertEquals("/user/info", postedPath);
        // The request body must be a JSON object.
        assertTrue(JsonParser.parseString(postedBody).isJsonObject());
        assertNull(errorCode);
        assertEquals("0", data.getCode());
        assertEquals("1", data.getCan_change_phone());
        assertEquals("13800000000", data.getOld_phone());
        assertTrue(onMainThread);
    }

    @Test
    public void nonZeroCodeReachesOnErrorAsCodeThenMessage() {
        // A non-zero code goes to onError as (code, msg), and onSuccess never runs.
        reply = "{\"code\":\"80004\",\"msg\":\"no class\",\"data\":{}}";
        send();
        assertNull(data);
        assertEquals("80004", errorCode);
        assertEquals("no class", errorMessage);
    }

    @Test
    public void brokenBodyReachesOnError() {
        reply = "<html>busy</html>";
        send();
        assertNull(data);
        // A body that is not JSON reports EC_170001.
        assertEquals(ErrorUtils.EC_170001, errorCode);

        // Cleared so send() waits for the next callback instead of returning at once.
        errorCode = null;
        // An object where a string field is expected also fails parsing, giving the same
        // EC_170001.
        reply = "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"old_phone\":{\"a\":1}}}";
        send();
        assertNull(data);
        assertEquals(ErrorUtils.EC_170001, errorCode);
    }

    @Test
    public void failedConnectionReachesOnError() {
        // With no server listening, the connection fails and EC_170002 is reported.
        server.stop(0);
        send();
        assertNull(data);
        assertEquals(ErrorUtils.EC_170002, errorCode);
    }

    /** Sends a UserInfoRequest and idles the paused main looper until a callback ran. */
    private void send() {
        UserInfoRequest request = new UserInfoRequest(RuntimeEnvironment.getApplication());
        request.setUiDataListener(new UIDataListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo res) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                data = res;
            }

            @Override
            public void onError(String code, String message) {
                errorCode = code;
                errorMessage = message;
            }
        });
        request.sendPostRequest();
        // A one-minute limit, so a lost callback fails the test instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (data == null && errorCode == null && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the paused main looper, where the callbacks are
            // delivered. The 10 ms sleep lets the request's background work move on between polls.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, skipping the final assertion.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Fails when neither callback ran before the deadline.
        assertTrue("no callback within a minute", data != null || errorCode != null);
    }
}
