/*
 * On creation, this activity registers itself with SdkUtil and then calls SdkUtil.init, in that
 * order.
 */
package cn.mividor.mobile.tbs;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkUtil.setAcitvity(this);
		SdkUtil.init();
	}
}
