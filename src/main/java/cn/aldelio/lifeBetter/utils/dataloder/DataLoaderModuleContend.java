/*
 * getVideoBean sends an empty map to /contend/getVideoBean through loadBase; it has the same name
 * as the adventure loader's method but uses a different path.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleContend extends DataLoader {
	
	/**  获取视频圣豆数据 */
	public static final String GET_VIDEO_BEAN = HOST_NAME + PROJECT_NAME + "/contend/getVideoBean";
	
	
	
	
	/*************************数据获取方法********************************/
	

	
	/**  获取视频圣豆数据 */
	public JSONObject getVideoBean(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_VIDEO_BEAN);
	}
	
}
