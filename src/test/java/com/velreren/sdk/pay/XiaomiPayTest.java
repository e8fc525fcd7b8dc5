/*
 * Drives pay requests through the Xiaomi game-center stub and checks the last pay-result event for
 * each order. The tests cover a paid order while signed in, a pay before sign-in, a refused goods
 * id and a caller-given payCode. The stub's pay result is static state shared by all tests, so the
 * test that sets it to 0 restores -18004 in finally.
 */
package com.velreren.sdk.pay;

import com.velreren.game.GameTestBase;
import com.velreren.sdk.auth.GameCode;
import com.velreren.utils.SimpleCmd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class XiaomiPayTest extends GameTestBase {

    /**
     * Asserts that the request itself answers 200, then takes the newest pay-result event and
     * checks that it belongs to this order. The extra text is spliced in after orderId, so it must
     * begin with a comma.
     */
    private static JSONObject pay(int gid, String order, String extra) throws Exception {
        assertEquals(200, send("pay", "pay", "{\"payType\":1,\"uid\":7,\"gid\":" + gid + ",\"price\":600,"
                + "\"goodsName\":\"gold\",\"goodsDesc\":\"6 gold\",\"orderId\":\"" + order + "\"" + extra + "}").getInt("code"));
        List<JSONObject> results = events(PayBase.EVENT_PAY_RESULT);
        JSONObject result = results.get(results.size() - 1);
        assertEquals(order, result.getJSONObject("data").getString("orderId"));
        return result;
    }

    private static void signIn() throws Exception {
        jsReady();
        send("auth", "login", "{\"type\":1}");
        assertEquals(200, awaitEvent("auth_login").getInt("code"));
    }

    @Test
    public void signedInPaidOrderAnswers200AndReachesSimpleCmd() throws Exception {
        final List<Object> cmds = new ArrayList<>();
        SimpleCmd.getsInstane().registerCmd("SDK_PAY_RESULT", new SimpleCmd.SimpleCmdListener() {
            @Override
            public void onCmd(Object[] args) {
                cmds.add(args[0]);
            }
        });
        // 0 makes the stub's later miUniPay calls answer success; the default, -18004, answers
        // unpaid.
        MiCommplatform.setPayResult(0);
        try {
            signIn();
            assertEquals(200, pay(1, "o1", "").getInt("code"));
            // The expected text has the form of the stub's pay log: order id, product code, then
            // the count after "x".
            assertEquals("pay o1 gold_6 x1", billed());
            assertEquals(1, cmds.size());
            assertTrue(cmds.get(0).toString().contains("\"o1\""));
        } finally {
            MiCommplatform.setPayResult(-18004);
        }
    }

    @Test
    public void payWhenNotSignedInStartsSignInAndFails() throws Exception {
        jsReady();
        JSONObject result = pay(1, "o2", "");
        assertEquals(500, result.getInt("code"));
        assertEquals("未登录小米账号。请联网登录后，再试", result.getString("errorMsg"));
        assertEquals(200, awaitEvent("auth_login").getInt("code"));
    }

    @Test
    public void signedInRefusalsAndArgsPayCode() throws Exception {
        signIn();
        JSONObject result = pay(99, "o3", "");
        assertEquals(500, result.getInt("code"));
        assertEquals("不能支付该商品", result.getString("errorMsg"));
        // Goods id 1 with payCode gold_x is billed as gold_x, not gold_6, so the given payCode is
        // used. The stub still answers -18004, and the error text is the one GameCode maps to that
        // code.
        result = pay(1, "o4", ",\"payCode\":\"gold_x\"");
        assertEquals("pay o4 gold_x x1", billed());
        assertEquals(500, result.getInt("code"));
        assertEquals(GameCode.getSDKErrMsgByCode(-18004), result.getString("errorMsg"));
    }
}
