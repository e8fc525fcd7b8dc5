/*
 * Starts a full-screen LayaAir GameEngine plugin behind a splash dialog and shows the plugin's
 * view as the activity content. The game URL is read from the laya_game_url asset, falling back to
 * a built-in stand-alone URL, which also switches the plugin to localized mode. Lifecycle events
 * are forwarded to the plugin only after initEngine has finished.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.velreren.utils.Utils;

import java.io.InputStream;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;

public class MainActivity extends Activity {

    protected IPlugin mPlugin = null;
    protected IPluginRuntimeProxy mProxy = null;
    /**
     * Set only at the end of initEngine; the lifecycle methods check it before calling into the
     * plugin.
     */
    boolean isLoad = false;
    boolean isExit = false;
    public static SplashDialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, which initEngine does later
        // through setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //闪屏
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        initEngine();
        Utils.hideVirtualButton(this);
    }

    public void initEngine()
    {
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        String url= "http://stand.alone.version/index.js";
        try {
            // Only one read of up to 200 bytes is made, so a longer URL is truncated.
            byte[] buffer = new byte[200];
            InputStream in = getAssets().open("laya_game_url");
            int offset = in.read(buffer);
            in.close();
            // An empty asset makes read return -1, so this String constructor throws and url keeps
            // the default. A missing asset also leaves the default.
            url = new String(buffer,0,offset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Localized mode is "true" only when the fallback URL is in use.
        String localize = url.equals("http://stand.alone.version/index.js")?"true" :"false";

        mPlugin.game_plugin_set_option("localize", localize);
        mPlugin.game_plugin_set_option("gameUrl", url);

        mPlugin.game_plugin_init(3);

        // The plugin view exists only after game_plugin_init, so this must follow that call.
        setContentView(mPlugin.game_plugin_get_view());
        isLoad = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLoad)
        {
            mPlugin.game_plugin_onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoad)
        {
            mPlugin.game_plugin_onResume();
        }

        // Reapplied on resume and on regaining focus, because the system can show the navigation
        // buttons again.
        Utils.hideVirtualButton(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            Utils.hideVirtualButton(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLoad)
        {
            mPlugin.game_plugin_onDestory();
        }
    }


}
