/*
 * Groups the chain calls, which all go to the same /Chain? URL and differ only in the requestType
 * field each method puts in its map. Most calls carry nothing else, while linkChain,
 * getChainDetail and getChainBonus add their own fields. Every call returns loadBase's JSON reply,
 * or null after the error toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderChain extends DataLoader {
	
	/**  开启我的接龙 */
	public JSONObject startMyChain(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "startMyChain");
		// The URL is rebuilt by concatenation on every call rather than held in a constant, so all
		// nine methods must keep the same literal.
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
	/**  参与他人接龙 */
	public JSONObject linkChain(BaseActivity baseActivity, String answer, String chainID, String sequenceID) {
		HashMap<String, String> params = new HashMap<>();
		// Four fields go out together: requestType plus answer, chainID and sequenceID, each
		// stored as passed.
		params.put("requestType", "linkChain");
		params.put("answer", answer);
		params.put("chainID", chainID);
		params.put("sequenceID", sequenceID);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
	/**  获取当前接龙周期信息 */
	public JSONObject getPeriodInfo(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getPeriodInfo");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
	/**  获取我要参与的接龙内容数据 */
	public JSONObject getChainDetail(BaseActivity baseActivity, String startUserID, String chainID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getChainDetail");
		// startUserID wins: with startUserID "u1" and chainID "c9", only startUserID=u1 is sent
		// and c9 is dropped; chainID is used only when startUserID is null, and it is sent then
		// even if it is null too.
		if (startUserID != null)
			params.put("startUserID", startUserID);
		else
			params.put("chainID", chainID);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
	/**  获取用户的接龙数据*/
	public JSONObject getMyLinkData(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getMyLinkData");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}

	/**  获取用户在进行或参与的接龙列表*/
	public JSONObject getMyLinkList(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getMyLinkList");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
	/**  领取最终接龙奖励*/
	public JSONObject getFinalChainBonus(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getFinalChainBonus");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}

	/**  抽取指定接龙周期的奖励*/
	public JSONObject getChainBonus(BaseActivity baseActivity, String period) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getChainBonus");
		params.put("period", period);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}

	/**  获取接龙排行榜 */
	public JSONObject chainRank(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "chainRank");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/Chain?");
	}
	
}
