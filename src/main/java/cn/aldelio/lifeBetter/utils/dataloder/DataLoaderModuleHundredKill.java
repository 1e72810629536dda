/*
 * Covers the /hundredKill endpoints: fetching a question, the current info and the award,
 * submitting an answer, and skipping a question by video. The question, info and award calls send
 * an empty map, while the answer and skip calls send questionIndex. Each returns loadBase's JSON
 * or null after the toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleHundredKill extends DataLoader {

	/**	获取问题 */
	public static final String GET_QUESTION = HOST_NAME + PROJECT_NAME + "/hundredKill/getQuestion";
	
	/**	获取状态 */
	public static final String GET_HUNDRED_KILL_INFO = HOST_NAME + PROJECT_NAME + "/hundredKill/getHundredKillInfo";
	
	/**	获取奖品 */
	public static final String GET_AWARD = HOST_NAME + PROJECT_NAME + "/hundredKill/getAward";
	
	/**	获取答题数据 */
	public static final String GET_ANSWER_RESULT = HOST_NAME + PROJECT_NAME + "/hundredKill/getAnswerResult";
	
	/**	看视频跳过题目 */
	public static final String VIDEO_PASS_QUESTION = HOST_NAME + PROJECT_NAME + "/hundredKill/videoPassQuestion";

	
	
	
	/*************************数据获取方法********************************/
	
	/**  获取问题 */
	public JSONObject getQuestion(BaseActivity baseActivity) {
		// No index or id is sent with this request.
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_QUESTION);
	}
	
	
	/**  获取状态 */
	public JSONObject getHundredKillInfo(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_HUNDRED_KILL_INFO);
	}
	
	
	/** 获取奖品 */
	public JSONObject getAward(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_AWARD);
	}
	
	
	/** 获取答题数据 */
	public JSONObject getAnswerResult(BaseActivity baseActivity, String questionIndex, String questionID, String answer) {
		HashMap<String, String> params = new HashMap<>();
		// questionIndex and questionID travel with the answer, all as unparsed strings.
		params.put("questionIndex", questionIndex);
		params.put("questionID", questionID);
		params.put("answer", answer);
		return super.loadBase(baseActivity, params, GET_ANSWER_RESULT);
	}
	
	
	/** 看视频跳过题目 */
	public JSONObject videoPassQuestion(BaseActivity baseActivity, String questionIndex) {
		HashMap<String, String> params = new HashMap<>();
		// Only questionIndex names the question to skip; no questionID is sent.
		params.put("questionIndex", questionIndex);
		return super.loadBase(baseActivity, params, VIDEO_PASS_QUESTION);
	}
	
}
