/*
 * Wraps the quiz question endpoints in two styles. Most methods send to a dedicated path held in a
 * URL constant, while signInDailyRace and getContendChampionInfo send to a shared Question? URL
 * and select the operation with a "requestType" entry. In every case a fresh HashMap of string
 * parameters goes to the inherited loadBase and its JSONObject is returned unchanged.
 * getQuestionsV2, getBonus, getContendResult, getAnswerResult and getContendRank each take a
 * schedulingId from the caller, since the class holds no state between calls.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络数据加载管理_答题模块
 */
public class DataLoaderQuestion extends DataLoader {
    // request urls
    public static final String GET_CONTEND_RANK = "http://www.quiz-server.example/KnowledgeKing/question/getContendRank";
    public static final String GET_ANSWER_RESULT = "http://www.quiz-server.example/KnowledgeKing/question/getAnswerResult";
    public static final String GET_CONTEND_RESULT = "http://www.quiz-server.example/KnowledgeKing/question/getContendResult";
    public static final String GET_TODAY_NEXT_BY_TYPE = "http://www.quiz-server.example/KnowledgeKing/question/getTodayNextByType";
    public static final String GET_BONUS = "http://www.quiz-server.example/KnowledgeKing/question/getBonus";
    /**
     * Only this constant has a version segment in its path, and within this class it is read by
     * getQuestionsV2 alone.
     */
    public static final String GET_QUESTION_V2 = "http://www.quiz-server.example/KnowledgeKing/question/v2/getQuestions";

    //===================== 加载数据 =====================
    //===================== Data loading =====================

    // 每日快答签到
    public JSONObject signInDailyRace(BaseActivity _activity, String periodID) {
        Map<String, String> postData = new HashMap<String, String>();
        // Both the requestType and the periodID are sent to the shared URL. The periodID key uses
        // a capital ID, unlike the schedulingId keys of the other methods.
        postData.put("requestType", "signInDailyRace");
        postData.put("periodID", periodID);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Question?");
    }

    /*
     获取 守擂信息
     */
    public JSONObject getContendChampionInfo(BaseActivity _activity) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getContendChampionInfo");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Question?");
    }

    /*
    获取题目 v2
    @param schedulingId 周期id
     */
    public JSONObject getQuestionsV2(BaseActivity _activity, String schedulingId) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("schedulingId", schedulingId);
        return super.loadBase(_activity, postData, GET_QUESTION_V2);
    }


    /*
        获取发送的额外奖励
        @param schedulingId 场次id
    */
    public JSONObject getBonus(BaseActivity _activity, String schedulingId) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("schedulingId", schedulingId);
        return super.loadBase(_activity, postData, GET_BONUS);
    }

    /*
       根据类型,获取下一场的时间
   */
    public JSONObject getTodayNextByType(BaseActivity _activity, String type) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("type", type);
        return super.loadBase(_activity, postData, GET_TODAY_NEXT_BY_TYPE);
    }
    /*
   / 提交用户对决后答案
   */
    public JSONObject getContendResult(BaseActivity _activity, String schedulingId, String questionId, String answer, String answerTime) {
        Map<String, String> postData = new HashMap<String, String>();
        // The answer time is sent as a string formatted by the caller, under the key "answerTime",
        // which differs from the "costTime" key used by the regular match loader.
        postData.put("schedulingId", schedulingId);
        postData.put("questionId", questionId);
        postData.put("answer", answer);
        postData.put("answerTime", answerTime);
        return super.loadBase(_activity, postData, GET_CONTEND_RESULT);
    }
    /*
        验证是否为正确答案
     */
    public JSONObject getAnswerResult(BaseActivity _activity, String userId, String schedulingId, String questionId, String answer) {
        Map<String, String> postData = new HashMap<String, String>();
        // This is the only method here that sends a userId explicitly; the other methods put no
        // user identifier in their maps.
        postData.put("userId", userId);
        postData.put("schedulingId", schedulingId);
        postData.put("questionId", questionId);
        postData.put("answer", answer);
        return super.loadBase(_activity, postData, GET_ANSWER_RESULT);
    }

    /*
     对决排行榜
     */
    public JSONObject getContendRank(BaseActivity _activity,String schedulingId) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("schedulingId", schedulingId);
        return super.loadBase(_activity, postData, GET_CONTEND_RANK);
    }

    //===================== 加载数据 =====================
    //===================== Data loading =====================
}
