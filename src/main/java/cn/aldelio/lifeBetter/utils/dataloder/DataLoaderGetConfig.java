/*
 * getConfig sends the caller's configName to the /GetConfig? URL through loadBase and returns the
 * JSON reply or null.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderGetConfig extends DataLoader {
	
	public JSONObject getConfig(BaseActivity baseActivity, String configName) {
		HashMap<String, String> params = new HashMap<>();
		params.put("configName", configName);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/GetConfig?");
	}
	
}
