/*
 * Hosts an H5 game page and turns links that use the custom jmyx scheme into native actions: a pay
 * command becomes a JSON request to JSBridge, and an exit command closes the view through the
 * owning GameActivity. Pay results come back asynchronously through the SimpleCmd "SDK_PAY_RESULT"
 * channel and are delivered to the page by running a JavaScript call assembled in mCallback. Links
 * for external payment apps are handed to Android intents, and load errors are recorded in a flag
 * that openUrl clears.
 */
package demo;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velreren.game.GameActivity;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.utils.DLog;
import com.velreren.utils.DeviceUtils;
import com.velreren.utils.SimpleCmd;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameWebView extends WebView {

    private static final String TAG = "GameWebView";
    private static final String H5_SCHEME = "jmyx";
    /**
     * Accepts a dotted chain of JavaScript identifiers such as window.game.onPay, so only a plain
     * function reference can be spliced into the script that doPayCallback runs.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    /**
     * The first entry of pay.list in the game_config SDK configuration; it stays null if any level
     * is missing, and payments then fail with code 500.
     */
    private JSONObject mSdk;
    private GameActivity mActivity;
    /**
     * The pending JavaScript call, built in two steps: shouldOverrideUrlLoading writes the name,
     * "(" and the first three arguments, and doPayCallback appends code, message and ")".
     */
    private String mCallback;
    /**
     * Set by onReceivedError and reset only by openUrl.
     */
    private boolean mError;

    interface GameCmd {
        String PAY = "payInRMBXL";
        String EXIT = "exitGame";
    }

    public GameWebView(GameActivity context) {
        super(context);
        mActivity = context;

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        this.setWebViewClient(mWebViewClient);

        try {
            JSONObject config = SdkConfig.getInstance().getConfig("game_config");

            // A missing "pay" or "list" makes the chained call throw a NullPointerException, which
            // the catch below absorbs.
            mSdk = config.optJSONObject("pay").optJSONArray("list").optJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener expects args[0] to be a JSON string with eventKey "pay_result" and
        // data.orderId, plus top-level code and errorMsg.
        SimpleCmd.getsInstane().registerCmd("SDK_PAY_RESULT", new SimpleCmd.SimpleCmdListener() {
            @Override
            public void onCmd(Object[] args) {
                try {
                    String result = (String) args[0];
                    JSONObject obj = new JSONObject(result);
                    String eventKey = obj.optString("eventKey");
                    if ("pay_result".equals(eventKey)) {
                        JSONObject data = obj.optJSONObject("data");
                        String orderId = data.optString("orderId");
                        // The pending call embeds the quoted jmOrder, so a result is matched to
                        // the request by checking whether its orderId appears in that text.
                        if (mCallback != null && mCallback.contains(orderId)) {

                            doPayCallback(obj.optInt("code"), obj.optString("errorMsg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats a price as a JavaScript numeric literal: " 1e2 " gives "100" and "6.50" stays
     * "6.50". Null or non-numeric input throws inside the try and yields the literal null.
     */
    private static String jsNumber(String value) {
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (Exception e) {
            return "null";
        }
    }

    private void doPayCallback(int code, String msg) {
        DLog.e("code: " + code + " msg: " + msg);
        if (mCallback != null) {
            // With a pending call of onPay("A1","Gem",6 and code 0 with message ok, this produces
            // onPay("A1","Gem",6,0,"ok").
            mCallback += "," + code + "," + JSONObject.quote(msg) + ")";
            DLog.e("mCallback: " + mCallback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4版本开始使用evaluateJavascript执行js代码
                evaluateJavascript(mCallback, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        DLog.e("callback: " + s);
                    }
                });
            } else {
                this.loadUrl("javascript:" + mCallback);
            }
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            DLog.e("url: " + url);
            if (url.startsWith(H5_SCHEME)) {
                String query = url.substring(H5_SCHEME.length() + 3);
                String[] list = query.split("&");
                HashMap<String, String> params = new HashMap<>();
                for (int i = 0; i < list.length; i++) {
                    // Each part is decoded after the split, so an encoded & or = stays in its value;
                    // a part without = has an empty value.
                    String[] keyValue = list[i].split("=", 2);
                    params.put(URLDecoder.decode(keyValue[0]), keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
                }

                String cmd = params.get("cmd");
                if (GameCmd.PAY.equals(cmd)) {
                    DLog.e("Main", "goodsName: " + params.get("goodsName"));

                    String callback = params.get("callback");
                    if (callback != null && CALLBACK_NAME.matcher(callback).matches()) {
                        // A missing or non-matching callback name leaves no pending call, but the
                        // payment request below is still sent.
                        mCallback = callback + "(";
                    } else {
                        mCallback = null;
                    }

                    if (mCallback != null) {
                        mCallback += JSONObject.quote(params.get("jmOrder")) + ","
                                + JSONObject.quote(params.get("goodsName")) + ","
                                + jsNumber(params.get("price"));
                    }
                    if (mSdk != null) {
                        try {
                            JSONObject data = new JSONObject();
                            data.putOpt("sdkName", mSdk.optString("sdkName"));
                            data.putOpt("cmd", "pay");

                            JSONObject args = new JSONObject();
                            args.putOpt("payType", mSdk.optString("payType"));
                            args.putOpt("uid", 0);
                            args.putOpt("gid", 0);
                            // A price that is not an integer string, such as "6.5", throws
                            // NumberFormatException, which the catch reports to the page as code
                            // 500 "error params". Otherwise the value is multiplied by 100, so "6"
                            // becomes 600.
                            args.putOpt("price", Integer.valueOf(params.get("price")) * 100);
                            args.putOpt("goodsName", params.get("goodsName"));
                            args.putOpt("goodsDesc", params.get("goodsName"));
                            args.putOpt("orderId", params.get("jmOrder"));

                            data.putOpt("args", args);

                            // mCallback must already be set at this point, because the
                            // SDK_PAY_RESULT listener and doPayCallback read it when the result
                            // arrives.
                            JSBridge.sendToJava(data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            DLog.e("H5小游戏支付失败");
                            doPayCallback(500, "error params");
                        }
                    } else {
                        doPayCallback(500, "no pay sdk");
                    }
                } else if (GameCmd.EXIT.equals(cmd)) {
                    mActivity.closeWebView();
                }
                // Returning true keeps the WebView from trying to navigate to the custom scheme
                // itself.
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {

                boolean isInstallWc = DeviceUtils.isApplicationExist(mActivity, "com.tencent.mm");

                if (isInstallWc) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (url.startsWith("alipays://platformapi/startApp?") ||
                    (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp"))) {

                boolean isInstallAliPay = true;
                Uri uri = Uri.parse("alipays://platformapi/startApp");

                Intent aliPayIntent = new Intent(Intent.ACTION_VIEW, uri);
                //使用resolveActivity找到支付宝的应用入口
                ComponentName componentName = aliPayIntent.resolveActivity(mActivity.getPackageManager());

                if (componentName == null) {
                    isInstallAliPay = false;
                }
                if (isInstallAliPay) {
                    Intent aliIntent = null;
                    try {
                        // The page URL is parsed as an intent URI; if it is malformed, nothing is
                        // launched, but the link is still consumed by returning true.
                        aliIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    if (aliIntent != null) {
                        aliIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Pins the parsed intent to the component resolved above, so no other app
                        // can receive it.
                        aliIntent.setComponent(componentName);
                        mActivity.startActivity(aliIntent);
                    }
                } else {
                    Toast.makeText(mActivity, "未安装支付宝", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reports every finished page URL to the owning activity.
            mActivity.webViewLoadFinish(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mError = true;
        }
    };

    /**
     * Clears the error flag before loading, so isError reflects only this load.
     */
    public void openUrl(String url) {
        mError = false;
        this.loadUrl(url);
    }

    public boolean isError() {
        return mError;
    }
}
