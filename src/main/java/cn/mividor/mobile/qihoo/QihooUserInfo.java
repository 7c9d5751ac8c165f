/*
 * Builds a user record that holds only the "id" string read from a JSON object; org.json throws
 * JSONException when that key is missing.
 */
package cn.mividor.mobile.qihoo;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooUserInfo {

	private String id;

	public static QihooUserInfo parseUserInfo(JSONObject joUserMe) throws JSONException {
		QihooUserInfo userInfo = new QihooUserInfo();
		userInfo.id = joUserMe.getString("id");
		return userInfo;
	}

	public String getId() {
		return id;
	}
}
