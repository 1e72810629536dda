/*
 * Covers the /contendNew endpoints. getTodayNext and getChampion send no fields, and the other
 * calls carry a scheduleID; the answer and final-result calls also carry a playID. Each method
 * fills a fresh map and returns loadBase's JSON or null after the toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleContendNewUser extends DataLoader {
	
	/**  获取新人赛数据 */
	public static final String GET_TODAY_NEXT = HOST_NAME + PROJECT_NAME + "/contendNew/getTodayNext";
	
	/**  获取冠军数据 */
	public static final String GET_CHAMPION = HOST_NAME + PROJECT_NAME + "/contendNew/getChampion";
	
	/**  获取题库数据 */
	public static final String GET_QUESTIONS = HOST_NAME + PROJECT_NAME + "/contendNew/getQuestions";
	
	/**  获取结束数据 */
	public static final String GET_FINAL_RESULT = HOST_NAME + PROJECT_NAME + "/contendNew/getFinalResult";
	
	/**  获取答题结果 */
	public static final String GET_ANSWER_RESULT = HOST_NAME + PROJECT_NAME + "/contendNew/getAnswerResult";
	
	/**  获取排行榜信息 */
	public static final String GET_TOP = HOST_NAME + PROJECT_NAME + "/contendNew/getTop";
	
	/**  获取用户信息 */
	public static final String GET_USER_INFO = HOST_NAME + PROJECT_NAME + "/contendNew/getUserInfo";
	
	
	
	/*************************数据获取方法********************************/
	

	
	/**  获取新人赛数据 */
	public JSONObject getTodayNext(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_TODAY_NEXT);
	}
	
	/**  获取冠军数据 */
	public JSONObject getChampion(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_CHAMPION);
	}
	
	/**  获取题库数据 */
	public JSONObject getQuestions(BaseActivity baseActivity, String scheduleID) {
		HashMap<String, String> params = new HashMap<>();
		// getQuestions, getTop and getUserInfo each send scheduleID alone, each to its own path.
		params.put("scheduleID", scheduleID);
		return super.loadBase(baseActivity, params, GET_QUESTIONS);
	}
	
	/**  获取结束数据 */
	public JSONObject getFinaleResult(BaseActivity baseActivity, String scheduleID, String playID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("scheduleID", scheduleID);
		params.put("playID", playID);
		return super.loadBase(baseActivity, params, GET_FINAL_RESULT);
	}
	
	/**  获取答题结果 */
	public JSONObject getAnswerResult(BaseActivity baseActivity, String scheduleID, String playID, String questionID, String answer, String costTime) {
		// Five fields are sent, e.g. scheduleID "7", playID "42", questionID "301", answer "A",
		// costTime "8", each stored exactly as given; a null argument is kept in the map as a null
		// value.
		HashMap<String, String> params = new HashMap<>();
		params.put("scheduleID", scheduleID);
		params.put("playID", playID);
		params.put("questionID", questionID);
		params.put("answer", answer);
		params.put("costTime", costTime);
		return super.loadBase(baseActivity, params, GET_ANSWER_RESULT);
	}

	/**  获取排行榜数据 */
	public JSONObject getTop(BaseActivity baseActivity, String scheduleID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("scheduleID", scheduleID);
		return super.loadBase(baseActivity, params, GET_TOP);
	}
	
	/**  获取用户信息 */
	public JSONObject getUserInfo(BaseActivity baseActivity, String scheduleID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("scheduleID", scheduleID);
		return super.loadBase(baseActivity, params, GET_USER_INFO);
	}
	
}
