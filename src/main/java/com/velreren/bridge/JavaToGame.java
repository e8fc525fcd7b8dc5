package com.velreren.bridge;

import org.json.JSONObject;

/**
 * Hands SDK events to the IJavaToGame that the activity sets; events sent before one is set are
 * dropped.
 */
public class JavaToGame {
    private static IJavaToGame sJavaToGame = null;

    public static void setJavaToGame(IJavaToGame javaToGame) {
        sJavaToGame = javaToGame;
    }

    public static void sendToGame(JSONObject jsonObject) {
        IJavaToGame javaToGame = sJavaToGame;
        if (javaToGame != null) {
            javaToGame.sendToGame(jsonObject.toString());
        }
    }
}
