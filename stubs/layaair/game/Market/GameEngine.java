// Stand-in for the LayaAir engine (the host program, not rebuilt here): a plain full-screen
// FrameLayout as the engine's view; each option, init and lifecycle call is logged under "GameEngine".
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final FrameLayout mView;
    private IPluginRuntimeProxy mProxy;

    public GameEngine(Context context) {
        mView = new FrameLayout(context);
        mView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
        Log.i(TAG, "runtime proxy " + proxy.getClass().getName());
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        Log.i(TAG, "option " + key + "=" + value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        // Init only logs in this stub, so the view stays an empty FrameLayout, while the LayaAir
        // engine starts its game runtime on this call.
        Log.i(TAG, "init " + threadMode + (mProxy == null ? " without proxy" : ""));
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "onDestroy");
    }
}
