/*
 * Exercises the device SDK registered as JiamiDevice one command at a time, with Robolectric
 * shadows controlling telephony, connectivity, packages, location, vibration and the intents the
 * activity starts. Most tests call value, which requires a 200 answer and unwraps result.value,
 * and then compare it with what the shadows were set to. Tests that expect pushed events call
 * jsReady first and read the events with awaitEvent or events. Permissions are granted on the
 * application shadow, so several tests check an answer without a permission and then again after
 * granting it.
 */
package com.velreren.sdk.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.velreren.game.GameTestBase;
import com.velreren.utils.DeviceUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends GameTestBase {

    /**
     * Sends one device command and returns result.value from the answer, failing the test unless
     * the code is 200. opt gives null when the answer has no value.
     */
    private static Object value(String cmd, String args) throws Exception {
        JSONObject answer = send("JiamiDevice", cmd, args);
        assertEquals(200, answer.getInt("code"));
        return answer.getJSONObject("result").opt("value");
    }

    /**
     * Grants on the application shadow, so later permission checks in the same test pass.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private ShadowTelephonyManager phone() {
        return shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    /**
     * Pops the next intent the activity started, or null when none is left, so each call consumes
     * one intent.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appFacts() throws Exception {
        assertEquals("10.3.3.8", value("getVersionName", "{}"));
        assertEquals(1030308, value("getVersionCode", "{}"));
        assertEquals("Game Shell", value("getAppName", "{}"));
        assertEquals("com.velreren.demo", value("getAppPackageName", "{}"));
        assertEquals(1001, value("getChannelId", "{}"));
        assertEquals(Build.MODEL, value("getDeviceName", "{}"));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // getDeviceInfo joins the model, the release and the screen size with |, with the size
        // written as width*height, for example model|release|1080*1920.
        assertEquals(Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + dm.widthPixels + "*" + dm.heightPixels,
                value("getDeviceInfo", "{}"));
    }

    @Test
    public void identifiers() throws Exception {
        // The UDID must have the 36-character length of a hyphenated UUID, and a second call must
        // return the same value.
        String udid = (String) value("getUDID", "{}");
        assertEquals(36, udid.length());
        assertEquals(udid, value("getUDID", "{}"));
        // The device id is set before the permission is granted. The first getIMEI therefore shows
        // that the SDK answers an empty string without READ_PHONE_STATE instead of reading the id.
        phone().setDeviceId("860000000000001");
        assertEquals("", value("getIMEI", "{}"));
        grant(READ_PHONE_STATE);
        assertEquals("860000000000001", value("getIMEI", "{}"));
        // The OAID is read from this system property. The finally block clears it so that other
        // tests see none. getIDFA must put the OAID third in a |-separated string whose other
        // fields are empty here.
        System.setProperty("device.oaid", "oaid-1");
        try {
            assertEquals("oaid-1", value("getOAID", "{}"));
            assertEquals("||oaid-1|||", value("getIDFA", "{}"));
        } finally {
            System.clearProperty("device.oaid");
        }
    }

    @Test
    public void apnTypeAndNetworkChange() throws Exception {
        jsReady();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // WIFI must map to apnType 1 and mobile LTE to 4. With no active network the answer is -1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        assertEquals(1, value("getApnType", "{}"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, State.CONNECTED));
        assertEquals(4, value("getApnType", "{}"));
        // The connectivity broadcast makes the SDK push device_network_change carrying the apnType
        // of the current network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(4, awaitEvent("device_network_change").getJSONObject("data").getInt("apnType"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, value("getApnType", "{}"));
    }

    @Test
    public void operatorFromSimOperatorElseImsiOnlyWithPermission() throws Exception {
        // With 46001 as the SIM operator the answer must be 0 before READ_PHONE_STATE is granted
        // and 2 after. With the SIM operator empty, the operator comes from the subscriber id, and
        // 460030123456789 gives 3.
        phone().setSimOperator("46001");
        assertEquals(0, value("getOperator", "{}"));
        grant(READ_PHONE_STATE);
        assertEquals(2, value("getOperator", "{}"));
        phone().setSimOperator("");
        phone().setSubscriberId("460030123456789");
        assertEquals(3, value("getOperator", "{}"));
    }

    /**
     * Registers a bare PackageInfo with the package manager shadow so that lookups by that package
     * name find it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void applicationExistAndMarketApp() throws Exception {
        String args = "{\"appPkg\":\"com.other.game\",\"marketPkg\":\"com.market\"}";
        assertEquals(false, value("isApplicationExist", args));
        install("com.other.game");
        assertEquals(true, value("isApplicationExist", args));
        // openMarketApp answers false while the market package is missing. Once the market package
        // is installed, it starts an ACTION_VIEW intent aimed at that package, and the intent's
        // data names the app package.
        assertEquals(false, value("openMarketApp", args));
        install("com.market");
        assertEquals(true, value("openMarketApp", args));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.market", intent.getPackage());
        assertTrue(intent.getDataString().contains("com.other.game"));
    }

    @Test
    public void orientationToastVibrateAndBrowser() throws Exception {
        // Orientation 1 maps to sensor landscape and orientation 2 to portrait.
        assertEquals(true, value("setOrientation", "{\"orientation\":1}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        value("setOrientation", "{\"orientation\":2}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(true, value("toast", "{\"msg\":\"hello\"}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // dt is the vibration length in milliseconds, as the 300 read back from the vibrator
        // shows.
        value("vibrate", "{\"dt\":300}");
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        value("openBrowser", "{\"url\":\"http://127.0.0.1/page\"}");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/page", intent.getDataString());
    }

    @Test
    public void callServiceNeedsASimThenCallsOrDials() throws Exception {
        String args = "{\"phoneNumber\":\"10086\"}";
        // Clears intents started earlier so that started() below sees only what callService opens.
        shadowOf(activity).clearNextStartedActivities();
        // Without a ready SIM, callService answers false and opens nothing. With a SIM but no
        // CALL_PHONE it still answers true and opens the dialer. With the permission it places the
        // call to tel:10086.
        phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, value("callService", args));
        assertNull(started());
        phone().setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);
        assertEquals(true, value("callService", args));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        grant(CALL_PHONE);
        assertEquals(true, value("callService", args));
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void clipboardPreferencesAndDataFolder() throws Exception {
        value("copyString", "{\"text\":\"copied\"}");
        assertEquals("copied", value("getPasteString", "{}"));
        // deValue is what comes back while the key is unset.
        String get = "{\"key\":\"k\",\"deValue\":\"def\"}";
        assertEquals("def", value("getSharedPreferencesForKey", get));
        value("setSharedPreferencesForKey", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", value("getSharedPreferencesForKey", get));
        // Save paths are built as the external files folder plus dirName plus game/, and the
        // directory is created.
        String path = (String) value("getUserDataSavePath", "{\"dirName\":\"saves\"}");
        assertEquals(activity.getExternalFilesDir("") + "/saves/game/", path);
        assertTrue(new File(path).isDirectory());
        // A file in an old folder tests migration. Storing that folder under app_path_moved brings
        // its contents into the next save path. Storing it under app_path_copy makes them appear
        // in DeviceUtils.getUserDataCopyPath.
        File old = new File(activity.getFilesDir(), "old");
        old.mkdirs();
        Files.write(new File(old, "slot.dat").toPath(), new byte[]{1});
        value("setSharedPreferencesForKey", "{\"key\":\"app_path_moved\",\"value\":\"" + old + "\"}");
        assertTrue(new File((String) value("getUserDataSavePath", "{\"dirName\":\"moved\"}"), "slot.dat").exists());
        value("setSharedPreferencesForKey", "{\"key\":\"app_path_copy\",\"value\":\"" + old + "\"}");
        assertTrue(new File(DeviceUtils.getUserDataCopyPath(activity), "slot.dat").exists());
        // With no dirName argument the path uses .data_secure as the folder name instead.
        String secure = (String) value("getUserDataSavePath", "{}");
        assertEquals(activity.getExternalFilesDir("") + "/.data_secure/game/", secure);
        assertTrue(new File(secure).isDirectory());
    }

    @Test
    public void cameraPhotoOrAlbumPathReachesTheGame() throws Exception {
        jsReady();
        ShadowActivity shadow = shadowOf(activity);
        // Without CAMERA the first call still answers true but must not start the capture intent.
        // It asks for the permission instead, and the loop checks this by draining every intent
        // started for a result.
        assertEquals(true, value("camera", "{\"imageType\":0}"));
        for (IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        assertArrayEquals(new String[]{CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        grant(CAMERA);
        // With the permission granted, the capture intent carries an output Uri from the
        // JMFileProvider authority. On RESULT_OK the device_camera event gives a file in the
        // pictures folder whose name ends that Uri's path.
        assertEquals(true, value("camera", "{\"imageType\":0}"));
        IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.velreren.demo.JMFileProvider", output.getAuthority());
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        String photo = awaitEvent("device_camera").getJSONObject("data").getString("filePath");
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), new File(photo).getParent());
        assertTrue(output.getPath().endsWith(new File(photo).getName()));

        // imageType 1 opens the picker. A cancelled result sends no event, so the count stays at
        // the one from the photo. An OK result reports the path of the returned Uri.
        value("camera", "{\"imageType\":1}");
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, events("device_camera").size());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///pics/a.jpg")));
        assertEquals("/pics/a.jpg", awaitEvent("device_camera").getJSONObject("data").getString("filePath"));
    }

    /**
     * Builds a Location for the given provider with only latitude and longitude set.
     */
    private static Location at(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void requestLocationSendsTheLastKnownLocation() throws Exception {
        jsReady();
        grant(ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
        // With fine location granted and an enabled GPS provider holding a last known fix,
        // requestLocation answers with that fix in a 200 device_update_location event.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 31.5, 121.25));
        assertEquals(200, send("JiamiDevice", "requestLocation", "{}").getInt("code"));
        JSONObject event = awaitEvent("device_update_location");
        assertEquals(200, event.getInt("code"));
        assertEquals(31.5, event.getJSONObject("data").getDouble("latitude"), 0);
        assertEquals(121.25, event.getJSONObject("data").getDouble("longitude"), 0);
    }

    @Test
    public void requestLocationFailsWithoutPermissionOrWaitsForAnUpdate() throws Exception {
        jsReady();
        // Without any location permission the request fails with a 500 event.
        send("JiamiDevice", "requestLocation", "{}");
        assertEquals(500, awaitEvent("device_update_location").getInt("code"));
        // With coarse permission but both providers off, a second event carries the error message
        // no location.
        grant(ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        send("JiamiDevice", "requestLocation", "{}");
        assertEquals(2, events("device_update_location").size());
        assertEquals("no location", awaitEvent("device_update_location").getString("errorMsg"));
        // The network provider is on when the request is sent but off again before the looper
        // runs, which gives a third event with code 500.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        send("JiamiDevice", "requestLocation", "{}");
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        assertEquals(3, events("device_update_location").size());
        assertEquals(500, awaitEvent("device_update_location").getInt("code"));
        // With the provider on and no known fix, nothing is sent until simulateLocation delivers
        // one, which becomes a 200 event after idle.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        send("JiamiDevice", "requestLocation", "{}");
        assertEquals(3, events("device_update_location").size());
        lm.simulateLocation(at(LocationManager.NETWORK_PROVIDER, 10, 20));
        idle();
        JSONObject event = awaitEvent("device_update_location");
        assertEquals(200, event.getInt("code"));
        assertEquals(20, event.getJSONObject("data").getDouble("longitude"), 0);
    }
}
