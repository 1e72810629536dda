/*
 * Wraps the new-user regular match endpoints: finding the current or next match, fetching its
 * questions, submitting answers, claiming the reward and reading the ranking. Each method packs
 * its string arguments into a fresh HashMap and passes it with a fixed URL constant to the
 * inherited loadBase, returning the JSONObject unchanged. The class keeps no match state, so the
 * caller must supply the scheduleID on every call to getQuestions, getAward and getAnswerResult.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络数据加载管理_常规赛
 * Network data loading and management _ routine game
 */
public class DataLoaderModuleRegularNewUser extends DataLoader
{
    // request urls
    public static final String GET_TODAY_NEXT = "http://www.quiz-server.example/KnowledgeKing/regularNew/getTodayNext";
    public static final String GET_QUESTIONS = "http://www.quiz-server.example/KnowledgeKing/regularNew/getQuestions";
    public static final String GET_AWARD = "http://www.quiz-server.example/KnowledgeKing/regularNew/getAward";
    /**
     * This constant has the same name as one in the question loader but points at a different
     * path, so references must be qualified with the right class.
     */
    public static final String GET_ANSWER_RESULT = "http://www.quiz-server.example/KnowledgeKing/regularNew/getAnswerResult";
    public static final String GET_TOP = "http://www.quiz-server.example/KnowledgeKing/regularNew/getTop";

    //===================== 数据加载 =====================
    //===================== Data loading =====================
    /**
     * 定位当前正在进行的或下一场比赛
     * @param _activity
     * @return
     */
    public JSONObject getTodayNext(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_TODAY_NEXT);
    }

    /**
     * 获得对应场次的题目
     * @param _activity
     * @param scheduleID
     * @return
     */
    public JSONObject getQuestions(BaseActivity _activity, String scheduleID)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // The key here is "scheduleID" with a capital ID, unlike the "schedulingId" key used by
        // the question and user loaders. Each endpoint's spelling must be kept as it is.
        postData.put("scheduleID", scheduleID);
        return super.loadBase(_activity, postData, GET_QUESTIONS);
    }

    /**
     * 领取奖励
     * @param _activity
     * @param scheduleID
     * @return
     */
    public JSONObject getAward(BaseActivity _activity, String scheduleID)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("scheduleID", scheduleID);
        return super.loadBase(_activity, postData, GET_AWARD);
    }

    /**
     * 常规赛提交答案
     * @param _activity
     * @param scheduleID
     * @param questionID
     * @param answer
     * @param costTime
     * @return
     */
    public JSONObject getAnswerResult(BaseActivity _activity, String scheduleID, String questionID, String answer, String costTime)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // All four values go in as strings under their own keys, and costTime arrives already as a
        // string, so its unit and format are the caller's concern. Nothing here checks that the
        // values are non-null or belong together.
        postData.put("scheduleID", scheduleID);
        postData.put("questionID", questionID);
        postData.put("answer", answer);
        postData.put("costTime", costTime);
        return super.loadBase(_activity, postData, GET_ANSWER_RESULT);
    }

    /**
     * 排行榜
     * @param _activity
     * @return
     */
    public JSONObject getTop(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_TOP);
    }
    //===================== Data loading =====================
    //===================== 数据加载 =====================
}
