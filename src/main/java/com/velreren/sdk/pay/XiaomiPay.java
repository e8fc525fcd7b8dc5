/*
 * Bridges a game purchase request to the MiCommplatform payment SDK. onCreate looks up the
 * registered login module and config; pay records the order in fields and picks a product code;
 * requestPay runs on the UI thread, checks login and code, then calls miUniPay. The outcome comes
 * back through the base class's onPaySuccessed or onPayFailed, not through pay's return value.
 */
package com.velreren.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.velreren.bridge.GameToJava;
import com.velreren.sdk.auth.GameCode;
import com.velreren.sdk.auth.XiaomiAuth;
import com.velreren.sdk.manager.SDKManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class XiaomiPay extends PayBase {
    private static final String TAG = XiaomiPay.class.getSimpleName();
    private static final String ARGS = "args";

    private JSONObject mConfig = null;

    protected int mUid;
    protected int mJfid;
    protected int mPrice;
    protected String mGoodsName;
    protected String mGoodsDesc;
    protected int mPayType;
    protected String mPayCode;

    private XiaomiAuth xiaomiAuth;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        // Looked up by name from SDKManager; requestPay dereferences it, so the login module must
        // be registered before any payment.
        xiaomiAuth = (XiaomiAuth)SDKManager.getInstance().getSdk("XiaomiAuth");

        // A missing config is only logged, and onCreate carries on.
        mConfig = getConfig();
        if(mConfig==null){
            Log.e(TAG, "initSdk: 参数配置不存在");
        }
    }

    @Override
    public boolean pay(int payType, int uid, int jfid, int price, String goodsName, String goodsDesc, String orderId) {
        mUid = uid;
        mJfid = jfid;
        mPrice = price;
        mGoodsName = goodsName;
        mGoodsDesc = goodsDesc;
        mOrderId = orderId;
        mPayType = payType;

        // A payCode inside the game's args object overrides the one derived from jfid; an absent
        // or empty value falls back to getPayCode.
        JSONObject arg = GameToJava.getArgs().optJSONObject(ARGS);
        String payCode = arg.optString("payCode");

        if(payCode==null || payCode.isEmpty()){
            mPayCode = getPayCode(mJfid);
        }else{
            mPayCode = payCode;
        }

        // True is returned as soon as the request is queued; requestPay reads the fields when it
        // runs, so they hold the values of the latest pay call.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPay();
            }
        });
        return true;
    }

    private void requestPay(){
        // When not logged in, login is started but this order still fails at once, so the player
        // must buy again after logging in.
        if(!xiaomiAuth.getMIsLoginXm()){
            // 先进行登陆
            xiaomiAuth.doLogin();
            onPayFailed(mOrderId, "未登录小米账号。请联网登录后，再试");
            return;
        }

        if(mPayCode == null || mPayCode.isEmpty()){
            onPayFailed(mOrderId, "不能支付该商品");
            return;
        }

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(mOrderId);  // 订单号
        miBuyInfo.setProductCode(mPayCode);  // 计费点code
        miBuyInfo.setCount(1);              // 购买计费点数量
        MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // The message is looked up for every code but passed on only for failures.
                String errorMsg = GameCode.getSDKErrMsgByCode(code);

                // 0 表示支付成功
                if(code != 0){
                    onPayFailed(mOrderId, errorMsg);
                    return;
                }else{
                    onPaySuccessed(mOrderId);
                }
                return;
            }
        });
    }
}
