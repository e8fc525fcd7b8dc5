/*
 * Checks the auth SDK's login command. Each test sends a login request and asserts on the direct
 * answer and on the login event that follows. One test expects a success whose user id equals the
 * device UUID. One forces a failure code through MiCommplatform and expects a 500 with GameCode's
 * message. One logs in before initialisation has finished.
 */
package com.velreren.sdk.auth;

import com.velreren.game.GameTestBase;
import com.velreren.sdk.manager.SDKManager;
import com.velreren.utils.UUID;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XiaomiAuthTest extends GameTestBase {

    @Test
    public void loginAnswers200WithTheStableUserId() throws Exception {
        jsReady();
        assertEquals(200, send("auth", "login", "{\"type\":1}").getInt("code"));
        JSONObject event = awaitEvent(AuthBase.EVENT_LOGIN);
        assertEquals(200, event.getInt("code"));
        assertEquals(UUID.getUUID(activity), event.getJSONObject("data").getString("userId"));
    }

    @Test
    public void failedLoginAnswers500WithGameCodeMessage() throws Exception {
        // Forces the next logins to fail with -102. The finally block puts 0 back so that later
        // tests in the same process log in normally.
        MiCommplatform.setLoginResult(-102);
        try {
            jsReady();
            send("XiaomiAuth", "login", "{\"type\":1}");
            JSONObject event = awaitEvent(AuthBase.EVENT_LOGIN);
            assertEquals(500, event.getInt("code"));
            assertEquals(GameCode.getSDKErrMsgByCode(-102), event.getString("errorMsg"));
        } finally {
            MiCommplatform.setLoginResult(0);
        }
    }

    @Test
    public void loginBeforeInitSucceededStartsInitAndAnswersOnTheNextAsk() throws Exception {
        // The two private fields are reset by reflection so that the SDK acts as if initialisation
        // never ran. The first login then only starts initialisation and sends no event, and the
        // second login completes with 200.
        Object auth = SDKManager.getInstance().getSdk("XiaomiAuth");
        set(auth, AuthBase.class, "mAuthStatus", AuthStatus.NotInit);
        set(auth, XiaomiAuth.class, "mIsInited", false);
        jsReady();
        send("auth", "login", "{\"type\":1}");
        assertEquals(AuthStatus.InitSuccess, field(auth, AuthBase.class, "mAuthStatus"));
        assertTrue(events(AuthBase.EVENT_LOGIN).isEmpty());
        send("auth", "login", "{\"type\":1}");
        assertEquals(200, awaitEvent(AuthBase.EVENT_LOGIN).getInt("code"));
    }

    private static void set(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
