/*
 * Covers the /adventure endpoints: main info, a parent section's child sections, questions one at
 * a time, answers, red packets, bean exchanges and progress. Every method builds a new map, adds
 * any section or question fields it needs, and hands it with one URL constant to loadBase. Section
 * calls take a sectionID, while the main-info, bean and today-left calls send no fields.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderModuleAdventure extends DataLoader {

	/**	获取主界面信息 */
	public static final String GET_MAIN_INFO = HOST_NAME + PROJECT_NAME + "/adventure/getMainInfo";
	
	/** 获取闯关关卡数据 */
	public static final String GET_CHILD_SECTION_LIST = HOST_NAME + PROJECT_NAME + "/adventure/getChildSectionList";
	
	/**  获取一道题目内容 */
	public static final String GET_NEXT_QUESTION = HOST_NAME + PROJECT_NAME + "/adventure/getNextQuestion";
	
	/**  获取进度以及错题数据 */
	public static final String GET_ANSWER_QUESTION = HOST_NAME + PROJECT_NAME + "/adventure/getQuestionResult";

	/**  获取奖品信息 */
	public static final String GET_OPEN_REDPACK = HOST_NAME + PROJECT_NAME + "/adventure/openRedpack";
	
	/**  获取M卡兑换圣豆数据 */
	public static final String GET_MCARD_EXCHANGE_BEAN = HOST_NAME + PROJECT_NAME + "/adventure/mcardExchangeBean";
	
	/**  获取视频圣豆数据 */
	public static final String GET_VIDEO_BEAN = HOST_NAME + PROJECT_NAME + "/adventure/getVideoBean";
	
	/**  检查红包 */
	public static final String CHECK_REDPACK = HOST_NAME + PROJECT_NAME + "/adventure/checkRedpack";
	
	/**  获取某个关卡的进度 */
	public static final String GET_CHILD_SECTION_PROGRESS = HOST_NAME + PROJECT_NAME + "/adventure/getChildSectionProgress";
	
	/**  获取今日视频圣豆剩余页面 */
	public static final String GET_TODAY_VIDEO_BEAN_LEFT = HOST_NAME + PROJECT_NAME + "/adventure/getTodayVideoBeanLeft";
	
	
	
	
	
	
	
	
	
	
	/*************************数据获取方法********************************/
	
	/** 获取关卡数据 */
	public JSONObject getMainInfo(BaseActivity baseActivity) {
		// This call, mcardExchangeBean, getVideoBean and getTodayVideoBeanLeft all send an empty
		// map, so no client field shapes their reply.
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_MAIN_INFO);
	}
	
	
	/** 获取闯关关卡数据 */
	public JSONObject getChildSectionList(BaseActivity baseActivity, String parentSectionID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("parentSectionID", parentSectionID);
		return super.loadBase(baseActivity, params, GET_CHILD_SECTION_LIST);
	}
	
	/**  获取一道题目内容*/
	public JSONObject getNextQuestion(BaseActivity baseActivity, String sectionID) {
		HashMap<String, String> params = new HashMap<>();
		// Only sectionID is sent; no question index or id travels with it.
		params.put("sectionID", sectionID);
		return super.loadBase(baseActivity, params, GET_NEXT_QUESTION);
	}
	
	
	/**  获取进度以及错题数据 */
	public JSONObject answerQuestion(BaseActivity baseActivity, String sectionID, String questionID, String answer, String costTime) {
		// The answer goes to GET_ANSWER_QUESTION, whose path is getQuestionResult. The four fields
		// are strings, e.g. sectionID "3", questionID "120", answer "B", costTime "15", sent
		// verbatim with no conversion here.
		HashMap<String, String> params = new HashMap<>();
		params.put("sectionID", sectionID);
		params.put("questionID", questionID);
		params.put("answer", answer);
		params.put("costTime", costTime);
		return super.loadBase(baseActivity, params, GET_ANSWER_QUESTION);
	}
	
	
	/**  获取奖品信息 */
	public JSONObject openRedpack(BaseActivity baseActivity, String sectionID) {
		HashMap<String, String> params = new HashMap<>();
		// openRedpack and checkRedpack both send just sectionID, each to its own path.
		params.put("sectionID", sectionID);
		return super.loadBase(baseActivity, params, GET_OPEN_REDPACK);
	}
	
	
	/**  获取M卡兑换圣豆数据 */
	public JSONObject mcardExchangeBean(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_MCARD_EXCHANGE_BEAN);
	}
	
	
	/**  获取视频圣豆数据 */
	public JSONObject getVideoBean(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_VIDEO_BEAN);
	}
	
	
	/**  检查红包 */
	public JSONObject checkRedpack(BaseActivity baseActivity, String sectionID) {
		HashMap<String, String> params = new HashMap<>();
		params.put("sectionID", sectionID);
		return super.loadBase(baseActivity, params, CHECK_REDPACK);
	}
	
	
	/**  获取某个关卡的进度*/
	public JSONObject getChildSectionProgress(BaseActivity baseActivity, String  sectionID) {
		HashMap<String, String> params = new HashMap<>();
		// getChildSectionProgress also sends the single sectionID field, to its own progress path.
		params.put("sectionID", sectionID);
		return super.loadBase(baseActivity, params, GET_CHILD_SECTION_PROGRESS);
	}
	
	
	/**  获取今日视频圣豆剩余页面*/
	public JSONObject getTodayVideoBeanLeft(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_TODAY_VIDEO_BEAN_LEFT);
	}
	
}
