// Stand-in for the 360 game centre SDK's answer callback, as SdkUtil uses it.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
