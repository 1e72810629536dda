/*
 * Covers the /ad endpoints: storing a reward by type, plus the cpa task steps of listing tasks,
 * starting one, claiming its award and reading its record. Each method builds a fresh map and
 * calls loadBase with one URL constant.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleAd extends DataLoader {


	/**	奖励存入活动账户 */
	public static final String CONTRIBUTE = HOST_NAME + PROJECT_NAME + "/ad/contribute";
	
	/** 获取有效的cpa点击列表 */
	public static final String GET_CPA_TASK = HOST_NAME + PROJECT_NAME + "/ad/getCpaTask";
	
	/** 开启cpa点击 */
	public static final String START_CPA_TASK = HOST_NAME + PROJECT_NAME + "/ad/startCpaTask";
	
	/** 领取cpa点击 */
	public static final String GET_CPA_TASK_AWARD = HOST_NAME + PROJECT_NAME + "/ad/getCpaTaskAward";
	
	/** 获取cpa点击记录 */
	public static final String GET_CPA_TASK_RECORD = HOST_NAME + PROJECT_NAME + "/ad/getCpaTaskRecord";
	
	
	
	
	/*************************数据获取方法********************************/
	
	/** 存入奖励 */
	public JSONObject contribute(BaseActivity baseActivity, String type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		return super.loadBase(baseActivity, params, CONTRIBUTE);
	}
	
	/** 获取有效的cpa任务列表 */
	public JSONObject getCpaTask(BaseActivity baseActivity) {
		// getCpaTask sends an empty map; the other three cpa calls send cpaID.
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_CPA_TASK);
	}
	
	/**  开启cpa任务*/
	public JSONObject startCpaTask(BaseActivity baseActivity, String cpaID) {
		HashMap<String, String> params = new HashMap<>();
		// Each cpa call names its task only through this cpaID field, stored as given.
		params.put("cpaID", cpaID);
		return super.loadBase(baseActivity, params, START_CPA_TASK);
	}
	
	/**  领取cpa点击奖励*/
	public JSONObject getCpaTaskAward(BaseActivity baseActivity, String cpaID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cpaID", cpaID);
		return super.loadBase(baseActivity, params, GET_CPA_TASK_AWARD);
	}

	/**  获取cpa点击记录 */
	public JSONObject getCpaTaskRecord(BaseActivity baseActivity, String cpaID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cpaID", cpaID);
		return super.loadBase(baseActivity, params, GET_CPA_TASK_RECORD);
	}
	
}
