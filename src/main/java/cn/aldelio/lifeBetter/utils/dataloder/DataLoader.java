/*
 * Base for the server loaders: subclasses fill a parameter map and call loadBase, which passes it
 * with a URL to HTTPUtils.postSimple and returns the JSON reply.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.HTTPUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class DataLoader {

	//http请求公司官网网页部分
	public static final String HOST_NAME = "https://www.quizapi.example/";
	//项目名
	public static final String PROJECT_NAME = "KnowledgeKing";
	
	public JSONObject loadBase(BaseActivity baseActivity, Map<String, String> params, String url){
		JSONObject jsonObject = HTTPUtils.postSimple(baseActivity, url, params);
		if (jsonObject != null) {
			return jsonObject;
		} else {
			// On a null reply the user sees a network-error toast and null is returned, so every
			// subclass method can return null and callers must check.
			baseActivity.makeToast("网络异常，获取数据失败！");
			return null;
		}
	}
	
}
