package com.velreren.sdk.pay;

import com.velreren.sdk.base.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pay modules: answers the game's "pay" command and sends each order's outcome as
 * the event "pay_result" with {orderId}, code 200 when paid and 500 with errorMsg when not.
 */
public abstract class PayBase extends SdkBase {
    public static final String CMD_PAY = "pay";
    public static final String EVENT_PAY_RESULT = "pay_result";

    protected String mOrderId;

    /**
     * Starts the purchase; true when it was started. The outcome comes later through
     * onPaySuccessed or onPayFailed.
     */
    public abstract boolean pay(int payType, int uid, int jfid, int price, String goodsName, String goodsDesc, String orderId);

    /**
     * The product code that this module's config gives for the item id, null when none.
     */
    public String getPayCode(int jfid) {
        JSONObject config = getConfig();
        return config == null ? null : config.optString(String.valueOf(jfid), null);
    }

    public void onPaySuccessed(String orderId) {
        sendPayResult(200, orderId, null);
    }

    public void onPayFailed(String orderId, String msg) {
        sendPayResult(500, orderId, msg);
    }

    private void sendPayResult(int code, String orderId, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(EVENT_PAY_RESULT, code, data, msg);
    }

    @Override
    public JSONObject doCommand(String module, String cmd, JSONObject params) throws JSONException {
        if (!CMD_PAY.equals(cmd)) {
            return super.doCommand(module, cmd, params);
        }
        boolean started = pay(params.optInt("payType"), params.optInt("uid"), params.optInt("gid"),
                params.optInt("price"), params.optString("goodsName"), params.optString("goodsDesc"),
                params.optString("orderId"));
        JSONObject res = new JSONObject();
        res.putOpt("code", started ? 200 : 500);
        return res;
    }
}
