/*
 * Hosts the LayaAir game on top of MainActivity, registers SDK modules with SDKManager and passes
 * each lifecycle callback on to it. Messages from Java reach the game through the JavaToGame hook
 * and ConchJNI.RunJS. Results such as a closed web view, a loaded page or an uploaded picture go
 * back through LayaSdk.sendEvent. mWebView is an overlay that openUrl adds over the game view and
 * closeWebView removes, undoing any orientation flip. A picture upload starts in takePicture and
 * continues through the permission and activity-result callbacks, with mUploadUrl and mFileName
 * held until the flow ends or fails.
 */
package com.velreren.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velreren.bridge.IJavaToGame;
import com.velreren.bridge.JavaToGame;
import com.velreren.sdk.ad.AdHelper;
import com.velreren.sdk.device.JiamiDevice;
import com.velreren.sdk.downloader.Downloader;
import com.velreren.sdk.laya.LayaSdk;
import com.velreren.sdk.manager.SDKManager;
import com.velreren.utils.DLog;
import com.velreren.utils.SimpleCmd;
import com.velreren.utils.Utils;
import com.utils.pictureselector.FileUtils;
import com.utils.pictureselector.ImageUtils;
import com.utils.pictureselector.PictureSelectDialog;
import com.utils.pictureselector.PictureSelectUtils;

import demo.GameWebView;
import demo.JSBridge;
import demo.MainActivity;

import java.io.File;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends MainActivity {
    private static final String TAG = GameActivity.class.getSimpleName();

    /**
     * Set only when openUrl flipped the screen orientation, so that closeWebView flips it back
     * once and then clears the flag.
     */
    private boolean mIsChaneOrientation = false;
    protected FrameLayout mFrameLayout;
    private GameWebView mWebView = null;
    /**
     * A non-null value marks a picture upload in progress, and takePicture refuses to start a
     * second one; every ending path resets this field and mFileName to null.
     */
    private String mUploadUrl = null;
    private String mFileName = null;
    private LayaSdk mLayaSdk = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static reference that lets the JS bridge reach this activity.
        JSBridge.mMainActivity = GameActivity.this;
        mLayaSdk = new LayaSdk();

        // Modules are registered before onSplashCreate and onCreate are dispatched below.
        SDKManager.getInstance().addISdk(mLayaSdk);
        SDKManager.getInstance().addISdk(new Downloader());

        JiamiDevice jiamiDevice = new JiamiDevice();
        jiamiDevice.setName("JiamiDevice");
        jiamiDevice.setModuleName("device");
        SDKManager.getInstance().addISdk(jiamiDevice);

        SDKManager.getInstance().onSplashCreate(this);
        SDKManager.getInstance().onCreate(this);

        JavaToGame.setJavaToGame(new IJavaToGame() {
            @Override
            public void sendToGame(String jsonStr) {
                // Messages are dropped, not queued, until the Laya JS side reports it is
                // initialised.
                if (!mLayaSdk.jsInited()) {
                    return;
                }
                if (jsonStr != null) {
                    // Matched by substring. A payment result is also sent as the SDK_PAY_RESULT
                    // command and then still forwarded to JS. For "auth_exit", System.exit ends
                    // the process, so the RunJS line below is never reached.
                    if (jsonStr.contains("pay_result")) {
                        SimpleCmd.getsInstane().sendCmd("SDK_PAY_RESULT", new Object[]{jsonStr});
                    }else if (jsonStr.contains("auth_exit")) {
                        GameActivity.this.finish();
                        System.exit(0);
                    }
                    // Single quotes would end the JS string literal, so they are blanked out
                    ConchJNI.RunJS("Laya.AndroidDevice.sendToGame('" + jsonStr.replaceAll("'"," ") + "')");
                }
            }
        });
    }

    @Override
    public void initEngine() {
        super.initEngine();
        // The five full-screen ad containers are stacked in the order they are added, so in this
        // FrameLayout each later one draws above the earlier ones; AdHelper keeps each container
        // to place its own ad type.
        mFrameLayout = new FrameLayout(GameActivity.this);
        ((ViewGroup)mPlugin.game_plugin_get_view()).addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout adBannerLayout = new FrameLayout(this);
        mFrameLayout.addView(adBannerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AdHelper.getInstance().setBannerContainer(adBannerLayout);

        RelativeLayout adSplashLayout = new RelativeLayout(this);
        mFrameLayout.addView(adSplashLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AdHelper.getInstance().setSplashContainer(adSplashLayout);

        RelativeLayout adNativeLayout = new RelativeLayout(this);
        mFrameLayout.addView(adNativeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AdHelper.getInstance().setNativeContainer(adNativeLayout);

        RelativeLayout adNativeBannerLayout = new RelativeLayout(this);
        mFrameLayout.addView(adNativeBannerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AdHelper.getInstance().setNativeBannerContainer(adNativeBannerLayout);

        RelativeLayout adNativeTemplateLayout = new RelativeLayout(this);
        mFrameLayout.addView(adNativeTemplateLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AdHelper.getInstance().setNativeTemplateContainer(adNativeTemplateLayout);
    }

    /**
     * Lets onResume call Laya.onShow only after a matching pause, not on the first resume after
     * creation.
     */
    private boolean mIsPaused = false;

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume(this);
        if (mIsPaused) {
            mIsPaused = false;
            // Each name is checked before the call, so this does nothing if the engine script has
            // not defined Laya or onShow yet.
            ConchJNI.RunJS("typeof Laya != 'undefined' && Laya.onShow && Laya.onShow();");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause(this);
        mIsPaused = true;
        ConchJNI.RunJS("typeof Laya != 'undefined' && Laya.onHide && Laya.onHide();");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart(this);
    }

    private Handler mHandler = new Handler();
    private boolean mBackClicked = false;

    /**
     * Clears the back-press flag after 2000 ms, so the second press must come within 2 seconds to
     * count.
     */
    private void delayCancelBack(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBackClicked = false;
            }
        }, 2000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a web view is open, every back-key event goes to it and is consumed, never
        // reaching the game. Example: an up event at t=0 shows the toast; another at t=1.5s closes
        // the web view; one at t=2.5s would instead show the toast again.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView != null){
            if(event.getAction() == KeyEvent.ACTION_UP){
                mWebView.onKeyUp(event.getKeyCode(), event);

                // A second back press within the delay closes the web view
                if(!mBackClicked){
                    mBackClicked = true;
                    Toast.makeText(this,"再次点击返回退出", Toast.LENGTH_SHORT).show();
                    delayCancelBack();
                    return true;
                }
                closeWebView();
            }else if(event.getAction() == KeyEvent.ACTION_DOWN){
                mWebView.onKeyDown(event.getKeyCode(), event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Dialog positions: 0 cancels and releases the flow, 1 uses the camera, 2 uses the album. When
     * an "A233Auth" module is registered, the camera writes to a timestamped .jpg in the external
     * pictures path, kept in PictureSelectUtils.takePictureFile.
     */
    public void takePicture(String url, String fileName) {
        if (mUploadUrl != null) {
            return;
        }
        mUploadUrl = url;
        mFileName = fileName;
        PictureSelectDialog selectDialog = new PictureSelectDialog(this);
        selectDialog.setOnItemClickListener(new PictureSelectDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 1) {
                    if (SDKManager.getInstance().getSdk("A233Auth") != null) {
                        PictureSelectUtils.getByCamera(GameActivity.this, new PictureSelectUtils.OnMakePicFile() {
                            @Override
                            public Uri createImagePathUri(Activity activity) {
                                StringBuffer fileName = new StringBuffer();
                                fileName.append(FileUtils.getExtPicturesPath(activity)).append(File.separator)
                                        .append(System.currentTimeMillis()).append(".jpg");
                                PictureSelectUtils.takePictureFile = new File(fileName.toString());
                                return Uri.fromFile(PictureSelectUtils.takePictureFile);
                            }
                        });
                    } else {
                        PictureSelectUtils.getByCamera(GameActivity.this);
                    }
                } else if (position == 2) {
                    PictureSelectUtils.getByAlbum(GameActivity.this);
                }else if (position == 0) {
                    mUploadUrl = null;
                    mFileName = null;
                }
            }
        });
        selectDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera permission retries the camera capture; a denial or an empty result ends
        // the picture flow.
        if (requestCode == PictureSelectUtils.CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureSelectUtils.getByCamera(this);
            }else{
                mUploadUrl = null;
                mFileName = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SDKManager sees every result before the picture handling; any result other than
        // RESULT_OK ends the picture flow.
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri imagePath = null;
            if (requestCode == PictureSelectUtils.GET_BY_ALBUM) {
                // The album returns a content Uri. With "A233Auth" registered, it is turned into a
                // file Uri through the path that ImageUtils resolves.
                imagePath = data.getData();

                if (SDKManager.getInstance().getSdk("A233Auth") != null) {
                    imagePath = Uri.fromFile(new File(ImageUtils.getImagePath(this, imagePath)));
                }
            }
            // Every OK result goes through PictureSelectUtils, but only the CROP step below leads
            // to an upload.
            final String sourcePath = PictureSelectUtils.onActivityResult(this, requestCode, resultCode, imagePath, true, 120, 120, 1, 1);
            if (requestCode == PictureSelectUtils.CROP) {
                // A crop may return a bitmap in the "data" extra; when it does not, the path
                // string from PictureSelectUtils is uploaded instead.
                Object bitmap = data.getParcelableExtra("data");
                if (bitmap == null) {
                    bitmap = sourcePath;
                }
                Utils.uploadImage(bitmap, mUploadUrl, mFileName, new Utils.CommonListener() {
                    @Override
                    public void onListener(Object[] params) {
                        DLog.e(params[0].toString());
                        // params[0] holds the Boolean upload result. Only success notifies the
                        // game, with the file name, while the fields are cleared either way so a
                        // new upload can start.
                        if ((Boolean) params[0]) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.putOpt("fileName", mFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mLayaSdk.sendEvent("laya_take_picture_success", 200, jsonObject, null);
                        }

                        mUploadUrl = null;
                        mFileName = null;
                    }
                });
            }
        }else{
            mUploadUrl = null;
            mFileName = null;
        }
    }

    /**
     * Does nothing when no web view is open; otherwise it removes the view, tells the game with
     * "laya_close_url" and restores the orientation that openUrl changed.
     */
    public void closeWebView() {
        if (mWebView != null) {
            ((ViewGroup)mPlugin.game_plugin_get_view()).removeView(mWebView);
            mWebView = null;
            mLayaSdk.sendEvent("laya_close_url", 200, null, null);
            if (mIsChaneOrientation) {
                mIsChaneOrientation = false;
                changeScreenOrientation();
            }
        }
    }

    public void webViewLoadFinish(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("url", url);
            // Reports false for error when the web view has already been closed.
            jsonObject.putOpt("error", mWebView != null && mWebView.isError());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLayaSdk.sendEvent("laya_web_view_loaded", 200, jsonObject, null);
    }

    /**
     * Ignored while a web view is already open. orientation is compared with the Configuration
     * orientation values. Example: the device is in portrait and landscape is requested, so the
     * screen is flipped to landscape and the flag is set for closeWebView.
     */
    public void openUrl(final String url, final int orientation) {
        if (mWebView == null) {
            int o = getResources().getConfiguration().orientation;
            if (o != orientation) {
                mIsChaneOrientation = true;
                changeScreenOrientation();
            }
            mWebView = new GameWebView(this);
            mWebView.openUrl(url);
            ((ViewGroup)mPlugin.game_plugin_get_view()).addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Toggles between landscape and portrait rather than setting a requested value. Any other
     * current orientation leaves the request unchanged.
     */
    private void changeScreenOrientation() {
        int o = getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            if (o == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
