/*
 * Parses one text message from the game, finds the module by name, runs its command and turns the
 * outcome into JSON text. A parse error and an unknown module each become code 500 with the reason
 * as errorMsg.
 */
package com.velreren.bridge;

import com.velreren.sdk.base.ISdk;
import com.velreren.sdk.manager.SDKManager;
import com.velreren.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches the game's messages {"sdkName" or "module", "cmd", "args"} to the registered module
 * and answers its result as text.
 */
public class GameToJava {
    private static final String TAG = "GameToJava";
    /**
     * Set only once a module is found and before its command runs, so the module can read fields
     * outside args.
     */
    private static volatile JSONObject sArgs = new JSONObject();

    /**
     * The whole message now being handled.
     */
    public static JSONObject getArgs() {
        return sArgs;
    }

    public static String sendToJava(String message) {
        JSONObject result;
        try {
            JSONObject json = new JSONObject(message);
            String sdkName = json.optString("sdkName");
            String module = json.optString("module");
            String cmd = json.optString("cmd");
            JSONObject args = json.optJSONObject("args");
            // The lookup key is sdkName when given, else module: {"module":"ad"} finds "ad", while
            // {"sdkName":"XiaomiPay"} finds XiaomiPay and passes that module's own module name on.
            ISdk sdk = SDKManager.getInstance().getSdk(sdkName.isEmpty() ? module : sdkName);
            if (sdk == null) {
                result = error("no sdk: " + (sdkName.isEmpty() ? module : sdkName));
            } else {
                sArgs = json;
                result = sdk.doCommand(module.isEmpty() ? sdk.getModuleName() : module, cmd,
                        args == null ? new JSONObject() : args);
            }
        } catch (JSONException e) {
            DLog.e(TAG, "sendToJava: " + e.getMessage());
            result = error(e.getMessage());
        }
        // A null result from doCommand becomes the text "null".
        return String.valueOf(result);
    }

    private static JSONObject error(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", 500);
            result.put("errorMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
