/*
 * Connects a Cocos2d-x Lua game to the Qihoo game center SDK. Static methods build Intents
 * addressed to AppActivity, each with a function_code, and hand them to Matrix. Four callbacks
 * report the results back by calling global Lua functions with strings that start with "1~". Every
 * call uses the shared stored Activity, so setAcitvity must run before init or any other method. A
 * successful login stores the parsed user info and access token, and recharge later copies both
 * into its payment Intent, so recharge relies on an earlier login.
 */
package cn.mividor.mobile.tbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.mividor.mobile.qihoo.QihooUserInfo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class SdkUtil {

	private final static String TAG = "SdkUtil";
	private static Activity s_activity = null;
	private static QihooUserInfo mQihooUserInfo = null;
	private static String mAccessToken = null;

	/**
	 * Handles the login result. If the user cancels, it finishes the activity and tells Lua to
	 * close its page. Otherwise it parses and keeps the user info and token, and reports only a
	 * non-empty token through SDKUtil_loginCB. A missing token is handled the same way as a
	 * cancel.
	 */
	private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				s_activity.finish();
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"SDKUtil_closePageViewCB", "1~1");
				return;
			}
			Log.d(TAG, "mLoginCallback, data is " + data);

			mQihooUserInfo = parseUserInfoFromLoginResult(data);
			mAccessToken = parseAccessTokenFromLoginResult(data);

			if (!TextUtils.isEmpty(mAccessToken)) {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"SDKUtil_loginCB", "1~" + mAccessToken);
			} else {
				s_activity.finish();
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"SDKUtil_closePageViewCB", "1~1");
			}
		}
	};

	/**
	 * Shared by logout and the user center; a cancelled or closed dialog sends nothing to Lua.
	 */
	private static IDispatcherCallback mLogoutCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			if (isCancelLogin(data))
				return;
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"SDKUtil_logoutCB", "");
		}
	};

	/**
	 * Tells Lua to close its page on every result, whatever the data holds.
	 */
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"SDKUtil_closePageViewCB", "1~1");
		}
	};

	private static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			// error_code 0 is paid, anything else is not; Lua receives "1~" followed by it.
			int errorCode = -1;
			// If data is not valid JSON, errorCode stays -1, so Lua still gets a callback, with
			// "1~-1".
			try {
				errorCode = new JSONObject(data).optInt("error_code", -1);
			} catch (Exception e) {
			}
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"SDKUtil_rechargeCB", "1~" + errorCode);
		}
	};

	/**
	 * Must be called first: every Intent and Matrix call uses this activity, and the login
	 * callback may finish it.
	 */
	public static void setAcitvity(Activity act) {
		s_activity = act;
	}

	public static Activity getAcitvity() {
		return s_activity;
	}

	public static void init() {
		Matrix.init(s_activity);
	}

	public static void login() {
		Intent intent = getLoginIntent(true);
		Matrix.execute(s_activity, intent, mLoginCallback);
	}

	public static void logout() {
		Intent intent = getLogoutIntent();
		Matrix.invokeActivity(s_activity, intent, mLogoutCallback);
	}

	/**
	 * price and count are floats; getPayIntent turns them into whole-number strings.
	 */
	public static void recharge(String userId, String item, float price,
			float count, String order, String notify_url,
			String other) {
		Intent intent = getPayIntent(userId, item, price, count, order,
				notify_url, other);
		Matrix.invokeActivity(s_activity, intent, mPayCallback);
	}

	public static void showUserCenter() {
		Intent intent = new Intent(s_activity, AppActivity.class);
		// 账号管理功能号；切换账号时 Lua 收到 SDKUtil_logoutCB
		intent.putExtra("function_code", 2063);
		intent.putExtra("screen_orientation", true);
		Matrix.invokeActivity(s_activity, intent, mLogoutCallback);
	}

	public static void exit() {
		Bundle bundle = new Bundle();
		// 退出界面横竖屏设置，true：横屏，false：竖屏
		bundle.putBoolean("screen_orientation", true);
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(s_activity, AppActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(s_activity, intent, mQuitCallback);
	}

	private static Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(s_activity, AppActivity.class);
		// 登录接口功能号，必须设置登录接口功能号
		intent.putExtra("function_code", 257);
		// 横竖屏设置，true：横屏，false：竖屏
		intent.putExtra("screen_orientation", isLandScape);
		// 是否显示关闭按钮，true：显示关闭按钮
		intent.putExtra("login_show_close_icon", true);
		// 是否显示自动登录开关，true：显示
		intent.putExtra("show_autologin_switch", true);
		// 是否隐藏欢迎界面，false：不隐藏
		intent.putExtra("hide_wellcom", false);
		return intent;
	}

	/**
	 * Converts price to fen and count into coins per yuan, and the int casts truncate both. For
	 * example, price 6.0 with count 60 gives amount "600" and rate "10". Price 6.0 with count 65
	 * also gives rate "10", because 10.83 is cut to 10.
	 */
	private static Intent getPayIntent(String userId, String item, float price,
			float count, String order, String notify_url, String other) {
		Intent intent = new Intent(s_activity, AppActivity.class);
		// 支付接口功能号
		intent.putExtra("function_code", 1025);
		intent.putExtra("screen_orientation", true);
		// mAccessToken stays null until a login callback has parsed one, so a payment sent before
		// any login carries no token.
		intent.putExtra("access_token", mAccessToken);
		// 登录结果没有 user_me 时为 null，由 SDK 拒绝支付
		intent.putExtra("qihoo_user_id",
				mQihooUserInfo == null ? null : mQihooUserInfo.getId());
		// 金额，单位：分
		intent.putExtra("amount", String.valueOf((int) (price * 100)));
		// 兑换比例：每元兑换的游戏币数
		intent.putExtra("rate", String.valueOf((int) (count / price)));
		intent.putExtra("product_name", item);
		intent.putExtra("notify_uri", notify_url);
		intent.putExtra("app_user_id", userId);
		intent.putExtra("app_order_id", order);
		intent.putExtra("app_ext_1", other);
		return intent;
	}

	/**
	 * Treats an errno of -1, or a result with no errno at all, as the user closing the dialog.
	 * Data that is not valid JSON counts as not cancelled, so callers go on to handle it.
	 */
	private static boolean isCancelLogin(String data) {
		boolean bCancelLogin = false;
		try {
			JSONObject joRes = new JSONObject(data);
			int errno = joRes.optInt("errno", -1);
			if (-1 == errno) {
				// 用户关闭登陆界面
				bCancelLogin = true;
			}
		} catch (Exception e) {
		}
		return bCancelLogin;
	}

	/**
	 * Walks data.user_login_res.data.accessinfo.user_me. If any level is missing or the string is
	 * not JSON, the exception is printed and null is returned, which leaves mQihooUserInfo null.
	 */
	private static QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
		QihooUserInfo userInfo = null;
		try {
			JSONObject jo = new JSONObject(loginRes);
			JSONObject joUserMe = jo.getJSONObject("data")
					.getJSONObject("user_login_res").getJSONObject("data")
					.getJSONObject("accessinfo").getJSONObject("user_me");
			userInfo = QihooUserInfo.parseUserInfo(joUserMe);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Reads data.access_token; any parse failure gives null, which the login callback treats as a
	 * failed login.
	 */
	private static String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			JSONObject jo = new JSONObject(loginRes);
			accessToken = jo.getJSONObject("data").getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * Only function code 258 is set; the result goes to mLogoutCallback.
	 */
	private static Intent getLogoutIntent() {
		Intent intent = new Intent(s_activity, AppActivity.class);
		intent.putExtra("function_code", 258);
		return intent;
	}

	/**
	 * Turns an implicit service Intent into an explicit one. It returns null unless exactly one
	 * installed service matches; otherwise it copies the original Intent, extras included, and
	 * pins the copy to that service's package and class.
	 */
	@SuppressWarnings("unused")
	private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		Intent explicitIntent = null;

		// Make sure only one match was found
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}

		// Get component info and create ComponentName
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Create a new intent. Use the old one for extras and such reuse
		explicitIntent = new Intent(implicitIntent);

		// Set the component to be explicit
		explicitIntent.setComponent(component);

		return explicitIntent;
	}
}
