/*
 * Wraps the five /active endpoints: each method builds its own parameter map and hands it, with
 * one URL constant, to loadBase, returning the JSON reply or null after the toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderActive extends DataLoader {

	/**  获取活动中的奖励数据 */
	public static final String GET_ACTIVE_AWARD_INFO = HOST_NAME + PROJECT_NAME + "/active/getActiveAwardInfo";
	
	/**  获取红包 */
	public static final String GET_REDPACK = HOST_NAME + PROJECT_NAME + "/active/getRedpack";
	
	/**  打开红包 */
	public static final String OPEN_REDPACK = HOST_NAME + PROJECT_NAME + "/active/openRedpack";
	
	/**  获取领取细节 */
	public static final String GET_GAME_ITEM_AWARD_INFO = HOST_NAME + PROJECT_NAME + "/active/getGameItemAwardInfo";
	
	/**  领取奖品 */
	public static final String GET_GAME_ITEM_AWARD = HOST_NAME + PROJECT_NAME + "/active/getGameItemAward";
	
	
	
	
	
	
	/*************************数据获取方法********************************/
	
	/** 获取活动中的奖励数据 */
	public JSONObject getActiveAwardInfo(BaseActivity baseActivity) {
		// Four of the five calls send an empty map; only getGameItemAward adds a field.
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_ACTIVE_AWARD_INFO);
	}
	
	
	/**  获取红包*/
	public JSONObject getRedpack(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_REDPACK);
	}
	
	
	/**  打开红包 */
	public JSONObject openRedpack(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, OPEN_REDPACK);
	}
	
	
	/**  获取领取细节 */
	public JSONObject getGameItemAwardInfo(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_GAME_ITEM_AWARD_INFO);
	}
	
	/**  领取奖品 */
	public JSONObject getGameItemAward(BaseActivity baseActivity, String itemType) {
		HashMap<String, String> params = new HashMap<>();
		// itemType is stored as given, including null, since HashMap accepts null values.
		params.put("itemType", itemType);
		return super.loadBase(baseActivity, params, GET_GAME_ITEM_AWARD);
	}
	
}
