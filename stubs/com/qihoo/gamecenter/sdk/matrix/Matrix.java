// Stand-in for the 360 game centre SDK, a sign-in and billing service that can't be had here.
// It shows no screen, talks to no server and answers nothing by itself: whoever plays the
// player (a test or a try) answers through the kept callback.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {

	public static Activity activity;
	public static Intent intent;
	public static IDispatcherCallback callback;

	public static void init(Activity act) {
		activity = act;
	}

	public static void execute(Activity act, Intent in, IDispatcherCallback cb) {
		activity = act;
		intent = in;
		callback = cb;
	}

	public static void invokeActivity(Activity act, Intent in, IDispatcherCallback cb) {
		execute(act, in, cb);
	}
}
