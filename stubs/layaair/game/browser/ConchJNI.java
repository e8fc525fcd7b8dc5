// Stand-in for the LayaAir engine's script bridge. There is no script engine here, so each script
// it is given is logged under "ConchJNI": that log is what reached the game.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static final String TAG = "ConchJNI";

    public static void RunJS(String script) {
        Log.i(TAG, script);
    }
}
