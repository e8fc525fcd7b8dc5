package com.velreren.sdk.auth;

import com.velreren.sdk.base.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sign-in modules: answers the game's "login" command and sends the login result as
 * the event "auth_login" with {userId}.
 */
public abstract class AuthBase extends SdkBase {
    public static final String CMD_LOGIN = "login";
    public static final String EVENT_LOGIN = "auth_login";

    protected AuthStatus mAuthStatus = AuthStatus.NotInit;
    /**
     * True while the game waits for a login that has not been started yet.
     */
    protected boolean mIsWaitAuth = false;
    protected String mUserId;

    /**
     * The game asked to sign in; subclasses start the login.
     */
    public void login(int type) {
        mIsWaitAuth = true;
    }

    public void onLoginResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("userId", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(EVENT_LOGIN, code, data, msg);
    }

    @Override
    public JSONObject doCommand(String module, String cmd, JSONObject params) throws JSONException {
        if (!CMD_LOGIN.equals(cmd)) {
            return super.doCommand(module, cmd, params);
        }
        login(params.optInt("type"));
        JSONObject res = new JSONObject();
        res.putOpt("code", 200);
        return res;
    }
}
