/*
 * Tests the LayaSdk commands: taking a picture from the album or the camera and posting it,
 * opening a web page in a GameWebView and handling its special links, and reading and writing
 * files in assets or external storage. A local HttpServer on /up records each request's method and
 * body in posts and answers with the status field, so picture uploads can be checked and made to
 * fail on demand. Activity results and permission answers are fed through the activity shadow and
 * followed by idle, so the SDK callbacks run before the assertions.
 */
package com.velreren.sdk.laya;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.utils.pictureselector.PictureSelectUtils;
import com.velreren.demo.R;
import com.velreren.game.GameTestBase;
import com.velreren.sdk.auth.GameCode;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.PermissionManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import demo.GameWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LayaSdkTest extends GameTestBase {
    private HttpServer server;
    /**
     * Each entry is the request method, a space, and the raw body read as UTF-8.
     */
    private final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        jsReady();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                posts.add(ex.getRequestMethod() + " " + new String(in.readAllBytes(), "UTF-8"));
            }
            // Replies with the current status and no body, which is what -1 means to HttpServer.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    /**
     * Asks for an upload to /up as me.jpg and returns the newest dialog. That is the chooser when
     * one is shown, or the dialog from before if the call created none.
     */
    private Dialog takePicture() throws Exception {
        send("LayaSdk", "takePictureAndPost", "{\"uploadUrl\":\"" + url() + "\",\"fileName\":\"me.jpg\"}");
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Expects the chooser's content to hold one ViewGroup whose children are all Buttons. Clicks
     * the button whose text equals the given string resource, and fails if none matches.
     */
    private static void click(Dialog dialog, int textId) {
        ViewGroup list = (ViewGroup) dialog.findViewById(android.R.id.content);
        list = (ViewGroup) list.getChildAt(0);
        String text = dialog.getContext().getString(textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = (Button) list.getChildAt(i);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        fail("no " + text);
    }

    /**
     * Takes the next activity started for a result and requires its request code, so a test fails
     * if the SDK starts something else first.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private void result(ShadowActivity.IntentForResult request, int code, Intent data) {
        shadowOf(activity).receiveResult(request.intent, code, data);
        idle();
    }

    /**
     * After a picked or taken image, the SDK must start the crop intent. The 8x8 bitmap returned
     * from it must be posted as JSON with a filename and a base64 filevalue. The decoded bytes
     * must begin with FF D8, the JPEG start marker.
     */
    private void cropAndUpload() throws Exception {
        ShadowActivity.IntentForResult crop = started(PictureSelectUtils.CROP);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        result(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        String post = posts.poll(5, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("POST "));
        JSONObject body = new JSONObject(post.substring(5));
        assertEquals("me.jpg", body.getString("filename"));
        byte[] jpeg = Base64.decode(body.getString("filevalue"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /**
     * Writes an 8x8 JPEG to a temp file to act as the image from the album or the camera.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Delivers a permission answer as an activity result under the requestPermissions key, with
     * the names and the grant results as extras, so the activity's permission callback runs.
     */
    private void answer(int requestCode, String[] names, int... results) {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void albumPictureIsCroppedAndUploaded() throws Exception {
        Dialog dialog = takePicture();
        assertTrue(dialog.isShowing());
        click(dialog, R.string.picture_album);
        ShadowActivity.IntentForResult album = started(PictureSelectUtils.GET_BY_ALBUM);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        result(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        cropAndUpload();
        assertEquals("me.jpg", awaitEvent("laya_take_picture_success").getJSONObject("data").getString("fileName"));
    }

    @Test
    public void cameraAsksPermissionThenTakesThePhoto() throws Exception {
        // Answers the request made with REQUEST_CODE_PERMISSIONS with an empty list, so it is
        // settled before CAMERA is asked for.
        answer(PermissionManager.REQUEST_CODE_PERMISSIONS, new String[0]);
        click(takePicture(), R.string.picture_camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PictureSelectUtils.CAMERA_PERMISSION, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(asked.requestCode, asked.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult camera = started(PictureSelectUtils.GET_BY_CAMERA);
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.velreren.demo.JMFileProvider", output.getAuthority());
        // The camera shadow writes no file, so the test copies a JPEG to takePictureFile before
        // reporting RESULT_OK.
        Files.copy(picture().toPath(), PictureSelectUtils.takePictureFile.toPath());
        result(camera, Activity.RESULT_OK, null);
        cropAndUpload();
        awaitEvent("laya_take_picture_success");
    }

    @Test
    public void pendingPictureIgnoresASecondCallAndEveryFailureClearsIt() throws Exception {
        // A pending picture makes a second call return the same dialog. Cancel, a denied camera
        // permission, a cancelled album and a failed upload each clear it, and takePicture then
        // returns a new dialog.
        Dialog first = takePicture();
        assertSame(first, takePicture());
        click(first, R.string.picture_cancel);
        Dialog dialog = takePicture();
        assertNotSame(first, dialog);

        answer(PermissionManager.REQUEST_CODE_PERMISSIONS, new String[0]);
        click(dialog, R.string.picture_camera);
        assertSame(dialog, takePicture());
        answer(PictureSelectUtils.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA}, PackageManager.PERMISSION_DENIED);
        Dialog next = takePicture();
        assertNotSame(dialog, next);

        click(next, R.string.picture_album);
        result(started(PictureSelectUtils.GET_BY_ALBUM), Activity.RESULT_CANCELED, null);
        dialog = takePicture();
        assertNotSame(next, dialog);

        // With status 500 the upload fails. The pending picture is cleared only after the post, so
        // the loop retries takePicture for up to 2.5 seconds until a new dialog appears.
        status = 500;
        click(dialog, R.string.picture_album);
        result(started(PictureSelectUtils.GET_BY_ALBUM), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        cropAndUpload();
        for (int i = 0; i < 50 && takePicture() == dialog; i++) {
            Thread.sleep(50);
        }
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(events("laya_take_picture_success").isEmpty());
    }

    /**
     * Sends openUrl and returns the top child of the engine view in the content frame if it is a
     * GameWebView, or null otherwise.
     */
    private GameWebView openUrl(int orientation) throws Exception {
        send("LayaSdk", "openUrl", "{\"url\":\"" + url() + "\",\"orientation\":" + orientation + "}");
        ViewGroup engine = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View last = engine.getChildAt(engine.getChildCount() - 1);
        return last instanceof GameWebView ? (GameWebView) last : null;
    }

    /**
     * A full back press: key down, then key up, then idle so that posted work runs.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void openUrlShowsWebViewReportsLoadAndClosesOnDoubleBack() throws Exception {
        // Orientation 2 gives landscape. A second openUrl returns the same view instead of adding
        // another.
        GameWebView web = openUrl(2);
        assertNotNull(web);
        assertEquals(url(), shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(web, openUrl(1));
        shadowOf(web).getWebViewClient().onPageFinished(web, url());
        JSONObject loaded = awaitEvent("laya_web_view_loaded").getJSONObject("data");
        assertEquals(url(), loaded.getString("url"));
        assertFalse(loaded.getBoolean("error"));

        // The first back shows a toast and keeps the page. After two seconds the next back starts
        // over with a toast. Only a second back within that window removes the view and sends
        // laya_close_url.
        back();
        assertEquals("再次点击返回退出", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        back();
        assertNotNull(web.getParent());
        back();
        assertNull(web.getParent());
        assertEquals(200, awaitEvent("laya_close_url").getInt("code"));
    }

    /**
     * Feeds a link to the WebViewClient and requires the SDK to handle it instead of loading it.
     * Returns the last script the page was asked to run, which is how results reach the page's
     * callback.
     */
    private String h5(WebView web, String url) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void h5PayGoesThroughBillingAndItsResultBackToTheCallback() throws Exception {
        // Logs in and waits for a 200 before any payment link is sent.
        send("auth", "login", "{\"type\":1}");
        assertEquals(200, awaitEvent("auth_login").getInt("code"));
        GameWebView web = openUrl(1);
        String link = "jmyx://cmd=payInRMBXL&jmOrder=order&goodsName=goods&price=6&callback=fn";
        // With the pay result at -18004, the callback gets the order, the goods, the price, 500
        // and GameCode's message for that code, and billed() shows one h5_pay charge for the
        // order. After setPayResult(0) the same link gives 200 with an empty message. The finally
        // block puts -18004 back.
        assertEquals("fn(\"order\",\"goods\",6,500," + JSONObject.quote(GameCode.getSDKErrMsgByCode(-18004)) + ")",
                h5(web, link));
        assertEquals("pay order h5_pay x1", billed());
        MiCommplatform.setPayResult(0);
        try {
            assertEquals("fn(\"order\",\"goods\",6,200,\"\")", h5(web, link));
        } finally {
            MiCommplatform.setPayResult(-18004);
        }
    }

    @Test
    public void h5ErrorsExitAndAppPayLinks() throws Exception {
        GameWebView web = openUrl(1);
        // A price of 6.5 gives error params.
        assertEquals("fn(\"o\",\"g\",6.5,500,\"error params\")",
                h5(web, "jmyx://cmd=payInRMBXL&jmOrder=o&goodsName=g&price=6.5&callback=fn"));
        // For a callback that is not a plain name, no script runs, so the last evaluated script is
        // unchanged. The failure goes out as a pay_result event for order x instead.
        assertEquals("fn(\"o\",\"g\",6.5,500,\"error params\")",
                h5(web, "jmyx://cmd=payInRMBXL&jmOrder=x&goodsName=g&price=6&callback=alert(1)"));
        assertEquals("x", awaitEvent("pay_result").getJSONObject("data").getString("orderId"));
        // goodsName is percent-decoded before it is passed back, and a bare flag parameter without
        // = still lets the link be parsed.
        assertEquals("fn(\"o\",\"a&b=c\",6.5,500,\"error params\")",
                h5(web, "jmyx://cmd=payInRMBXL&jmOrder=o&goodsName=a%26b%3Dc&price=6.5&callback=fn&flag"));
        h5(web, "weixin://wap/pay?prepayid=1");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        h5(web, "alipays://platformapi/startApp?appId=1");
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        h5(web, "jmyx://cmd=exitGame");
        assertNull(web.getParent());
        awaitEvent("laya_close_url");

        // Removing pay from the shared game_config in place makes the same link fail with no pay
        // sdk. The finally block puts the list back for other tests.
        JSONObject gameConfig = SdkConfig.getInstance().getConfig("game_config");
        Object payList = gameConfig.remove("pay");
        try {
            assertEquals("fn(\"o\",\"g\",6,500,\"no pay sdk\")",
                    h5(openUrl(1), "jmyx://cmd=payInRMBXL&jmOrder=o&goodsName=g&price=6&callback=fn"));
        } finally {
            gameConfig.put("pay", payList);
        }
    }

    /**
     * Maps bytes to unsigned ints in a JSON array, so byte -1 becomes 255, the form in which file
     * content is exchanged.
     */
    private static String ints(byte[] bytes) {
        JSONArray array = new JSONArray();
        for (byte b : bytes) {
            array.put(b & 0xFF);
        }
        return array.toString();
    }

    @Test
    public void readAssetsAnswersTheBytes() throws Exception {
        assertEquals(200, send("LayaSdk", "readAssets", "{\"path\":\"sdk_config.json\"}").getInt("code"));
        JSONObject data = awaitEvent("laya_read_file_result").getJSONObject("data");
        assertEquals("sdk_config.json", data.getString("path"));
        // Compares with the asset file in the source tree, read relative to the working directory.
        byte[] bytes = Files.readAllBytes(new File("src/main/assets/sdk_config.json").toPath());
        assertEquals(ints(bytes), data.getJSONArray("content").toString());
    }

    @Test
    public void readingAMissingFileAnswersFileNotFound() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both readAssets and readSdcard of a missing file must send a 500 result with
        // FileNotFound and the requested path.
        send("LayaSdk", "readAssets", "{\"path\":\"missing.bin\"}");
        send("LayaSdk", "readSdcard", "{\"path\":\"missing.bin\"}");
        List<JSONObject> results = await("laya_read_file_result", 2);
        assertEquals(2, results.size());
        for (JSONObject result : results) {
            assertEquals("missing.bin", result.getJSONObject("data").getString("path"));
            assertEquals(500, result.getInt("code"));
            assertEquals("FileNotFound", result.getString("errorMsg"));
        }
    }

    /**
     * Sends one write, requires a 200 laya_write_file_result, and returns the direct answer.
     */
    private JSONObject write(String path, int mode, String data) throws Exception {
        JSONObject answer = send("LayaSdk", "writeSdcard", "{\"path\":\"" + path + "\",\"mode\":" + mode + ",\"data\":" + data + "}");
        assertEquals(200, awaitEvent("laya_write_file_result").getInt("code"));
        ShadowLog.clear();
        return answer;
    }

    @Test
    public void sdcardWritesOverwritesAppendsAndReads() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mode 0 overwrites, so the second write replaces [9,9,9] with [1,255]. Mode 1 appends 3,
        // which gives [1,255,3]. A relative path is resolved under external storage, while an
        // absolute path is used as it is.
        write("laya/a.bin", 0, "[9,9,9]");
        write("laya/a.bin", 0, "[1,255]");
        assertEquals(200, write("laya/a.bin", 1, "[3]").getInt("code"));
        File file = new File(Environment.getExternalStorageDirectory(), "laya/a.bin");
        assertEquals("[1,255,3]", ints(Files.readAllBytes(file.toPath())));
        String absolute = new File(activity.getFilesDir(), "b/c.bin").getAbsolutePath();
        // Mode 2 must write [7] to a new file even though its parent folder b did not exist
        // before.
        write(absolute, 2, "[7]");
        assertEquals("[7]", ints(Files.readAllBytes(new File(absolute).toPath())));

        assertEquals(200, send("LayaSdk", "readSdcard", "{\"path\":\"laya/a.bin\"}").getInt("code"));
        JSONObject data = awaitEvent("laya_read_file_result").getJSONObject("data");
        assertEquals("laya/a.bin", data.getString("path"));
        assertEquals("[1,255,3]", data.getJSONArray("content").toString());
    }

    @Test
    public void sdcardWithoutPermissionAnswers500AndToasts() throws Exception {
        // Without the storage permission, both commands answer 500 and each shows the settings
        // toast, two toasts in all.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(500, send("LayaSdk", "readSdcard", "{\"path\":\"x\"}").getInt("code"));
        assertEquals(500, send("LayaSdk", "writeSdcard", "{\"path\":\"x\",\"mode\":0,\"data\":[1]}").getInt("code"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请前往设置开启读写SD卡权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installApkViewsTheApkThroughTheFileProvider() throws Exception {
        // The apk need not exist. The intent must view it as a package archive through a content
        // Uri under the JMFileProvider external root and grant read access to that Uri.
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        send("LayaSdk", "installApk", "{\"path\":\"" + apk.getAbsolutePath() + "\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.velreren.demo.JMFileProvider/external/game.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
