/*
 * Robolectric tests for SdkUtil that stand in for the SDK's player. Each test calls one SdkUtil
 * entry point and reads the intent and callback that the Matrix stub kept in static fields. It
 * then answers through that callback with a JSON string and checks the Lua calls that the bridge
 * stub logged, in order. Because Matrix keeps only the latest call, each onFinished answers the
 * most recent request.
 */
package cn.mividor.mobile.tbs;

import static org.junit.Assert.*;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

	private Activity activity;

	@Before
	public void start() {
		// setup() runs onCreate, so SdkUtil already holds this activity and has run init before
		// any test body starts.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Lists the Lua calls as "name(value)" strings in the order the bridge stub logged them.
	 */
	private static List<String> lua() {
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge"))
			sent.add(item.msg);
		return sent;
	}

	/**
	 * The extras default to 0 and false, so a request that lacks either extra fails this check.
	 */
	private static void assertScreen(int functionCode) {
		assertEquals(functionCode, Matrix.intent.getIntExtra("function_code", 0));
		assertTrue(Matrix.intent.getBooleanExtra("screen_orientation", false));
	}

	@Test
	public void startHandsActivityToSdk() {
		assertSame(activity, Matrix.activity);
		assertSame(activity, SdkUtil.getAcitvity());
	}

	@Test
	public void loginSendsTokenToLua() {
		SdkUtil.login();
		assertScreen(257);
		// With errno 0 and an access_token present, Lua gets the token after a "1~" prefix, and
		// the page stays open.
		Matrix.callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"abc\"}}");
		assertEquals(Arrays.asList("SDKUtil_loginCB(1~abc)"), lua());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loginClosedOrWithoutTokenClosesPage() {
		// Both a non-zero errno and a reply with no token count as a closed login. Each pass calls
		// start() again, so isFinishing checks that pass's fresh activity, while the log keeps
		// both close calls.
		for (String answer : new String[] { "{\"errno\":-1}", "{\"errno\":0,\"data\":{}}" }) {
			start();
			SdkUtil.login();
			Matrix.callback.onFinished(answer);
			assertTrue(activity.isFinishing());
		}
		assertEquals(Arrays.asList("SDKUtil_closePageViewCB(1~1)",
				"SDKUtil_closePageViewCB(1~1)"), lua());
	}

	@Test
	public void logoutTellsLuaUnlessClosed() {
		SdkUtil.logout();
		assertEquals(258, Matrix.intent.getIntExtra("function_code", 0));
		// A non-zero errno reaches Lua as nothing at all. Only errno 0 sends logoutCB.
		Matrix.callback.onFinished("{\"errno\":-1}");
		assertEquals(new ArrayList<String>(), lua());
		Matrix.callback.onFinished("{\"errno\":0}");
		assertEquals(Arrays.asList("SDKUtil_logoutCB()"), lua());
	}

	@Test
	public void rechargeSendsPayResultToLua() {
		SdkUtil.login();
		// The user id 360 is nested under user_login_res.data.accessinfo.user_me, and the recharge
		// intent must then carry it as qihoo_user_id.
		Matrix.callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"t1\",\"user_login_res\":"
				+ "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"360\"}}}}}}");
		SdkUtil.recharge("u1", "gold", 6, 60, "order-1", "http://localhost/notify", "ext");
		assertScreen(1025);
		assertEquals("t1", Matrix.intent.getStringExtra("access_token"));
		assertEquals("360", Matrix.intent.getStringExtra("qihoo_user_id"));
		// For amount 6 and second argument 60, the test expects amount "600" (6 times 100) and
		// rate "10" (60 divided by 6).
		assertEquals("600", Matrix.intent.getStringExtra("amount"));
		assertEquals("10", Matrix.intent.getStringExtra("rate"));
		assertEquals("order-1", Matrix.intent.getStringExtra("app_order_id"));
		// The error_code value is passed to Lua as is, here as rechargeCB(1~0).
		Matrix.callback.onFinished("{\"error_code\":0}");

		SdkUtil.login();
		// This login has no user_login_res, so the id 360 from the first login must not carry
		// over, as the null check below shows.
		Matrix.callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"t2\"}}");
		SdkUtil.recharge("u1", "gold", 6, 60, "order-2", "http://localhost/notify", "ext");
		assertNull(Matrix.intent.getStringExtra("qihoo_user_id"));
		Matrix.callback.onFinished("{\"error_code\":-1}");
		assertEquals(Arrays.asList("SDKUtil_loginCB(1~t1)", "SDKUtil_rechargeCB(1~0)",
				"SDKUtil_loginCB(1~t2)", "SDKUtil_rechargeCB(1~-1)"), lua());
	}

	@Test
	public void userCenterTellsLuaOfAccountChange() {
		SdkUtil.showUserCenter();
		assertScreen(2063);
		// In the user centre, errno 0 is reported to Lua as a logout, the same as an account
		// change.
		Matrix.callback.onFinished("{\"errno\":0}");
		assertEquals(Arrays.asList("SDKUtil_logoutCB()"), lua());
	}

	@Test
	public void exitClosesPage() {
		SdkUtil.exit();
		assertScreen(2050);
		// An empty answer still closes the page, so exit does not depend on what the SDK returns.
		Matrix.callback.onFinished("{}");
		assertEquals(Arrays.asList("SDKUtil_closePageViewCB(1~1)"), lua());
	}
}
