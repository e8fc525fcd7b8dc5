package com.velreren.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module that SDKManager holds under its name and that answers the game's commands.
 */
public interface ISdk extends IAppLife {
    String getName();

    String getModuleName();

    JSONObject doCommand(String module, String cmd, JSONObject params) throws JSONException;
}
