/*
 * Maps negative platform result codes to fixed Chinese messages for logs and login results; any
 * code not listed, including 0, gets the unknown-error message.
 */
package com.velreren.sdk.auth;

public class GameCode {
	public static String getSDKErrMsgByCode(int errCode) {
		String errMsg = null;
		switch (errCode) {
			case -12:
				errMsg = "取消登录";
				break;
			case -102:
				errMsg = "登录失败";
				break;
			case -18003:
				errMsg = "购买失败";
				break;
			case -18004:
				errMsg = "取消购买";
				break;
			case -18006:
				errMsg = "操作正在执行";
				break;
			default:
				errMsg = "未知错误";
				break;
		}
		return errMsg;
	}
}
