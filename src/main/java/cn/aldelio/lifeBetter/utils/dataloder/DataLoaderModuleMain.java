/*
 * getMarquee sends an empty map to /main/getMarquee through loadBase and returns the JSON reply,
 * or null after the network-error toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleMain extends DataLoader {
	
	/**	获取跑马灯信息 */
	public static final String GET_MARQUEE = HOST_NAME + PROJECT_NAME + "/main/getMarquee";
	
	
	
	
	/*************************数据获取方法********************************/
	

	
	/**  获取跑马灯信息 */
	public JSONObject getMarquee(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_MARQUEE);
	}
	
}
