/*
 * getAdBonus sends requestType getAdBonus plus the caller's bonusType to the /Ad? URL through
 * loadBase, returning JSON or null.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderAd extends DataLoader {
	
	/**  获取广告收益信息 */
	public JSONObject getAdBonus(BaseActivity baseActivity, String bonusType) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getAdBonus");
		params.put("bonusType", bonusType);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Ad?");
	}
	
}
