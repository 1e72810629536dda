/*
 * Wraps the new-user task endpoints of the quiz server, with one method per endpoint. Every method
 * builds a fresh HashMap of string parameters and adds at most one value supplied by the caller.
 * It then hands the map, together with one of the class's URL constants, to the inherited loadBase
 * and returns whatever JSONObject comes back without inspecting it. No instance fields are kept,
 * so calls share no state beyond the static URLs and need no particular order.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络数据加载管理_新人任务
 * Network data loading and management _ new user task
 */
public class DataLoaderModuleNewUserTask extends DataLoader
{
    // request urls
    public static final String GET_MY_PERFORMANCE = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getMyPerformance";
    /**
     * All URL constants share one host and path prefix and differ only in the final segment. Each
     * is used by exactly one method in this class, so changing an endpoint path means editing only
     * its constant.
     */
    public static final String GET_TOPS = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getTops";
    public static final String GET_DAILY_RACE_REDPACK = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getDailyRaceRedpack";
    public static final String GET_CONTEND_AWARD = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getContendAward";
    public static final String GET_DAILY_GAME_ITEMS = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getDailyGameItems";
    public static final String GET_FINAL_AWARD = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getFinalAward";
    public static final String GET_ADVENTURE_AWARD = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getAdventureAward";
    public static final String GET_DAILY_AWARD = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getDailyAward";
    public static final String GET_BASE_TASK_FINAL_AWARD = "http://www.quiz-server.example/KnowledgeKing/newUserTask/getBaseTaskFinalAward";

    //===================== 数据加载 =====================
    //===================== Data loading =====================

    /**
     * 获取我、的表现
     * @param _activity
     * @return
     */
    public JSONObject getMyPerformance(BaseActivity _activity)
    {
        // An empty map is still passed rather than null, so loadBase receives a parameter map even
        // when the endpoint takes no arguments; the other no-argument methods follow the same
        // pattern.
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_MY_PERFORMANCE);
    }

    /**
     * 查询各项得分排行
     * @param _activity
     * @param period
     * @return
     */
    public JSONObject getTops(BaseActivity _activity, String period)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // The period string goes in unchecked under the key "period". A null value is stored as a
        // null entry because HashMap allows null values, and what happens next is up to loadBase.
        postData.put("period", period);
        return super.loadBase(_activity, postData, GET_TOPS);
    }

    /**
     * 获取每日快答赛红包
     * @param _activity
     * @return
     */
    public JSONObject getDailyRaceRedpack(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_DAILY_RACE_REDPACK);
    }

    /**
     * 获取对决奖励情况
     * @param _activity
     * @return
     */
    public JSONObject getContendAward(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_CONTEND_AWARD);
    }

    /**
     * 领取每日游戏奖励
     * @param _activity
     * @param itemType
     * @return
     */
    public JSONObject getDailyGameItems(BaseActivity _activity, String itemType)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // Only itemType is sent, under the key "itemType". Which reward is claimed depends
        // entirely on that string, since no other value distinguishes calls to this endpoint.
        postData.put("itemType", itemType);
        return super.loadBase(_activity, postData, GET_DAILY_GAME_ITEMS);
    }

    /**
     * 获取最终达标实惠大礼包
     * @param _activity
     * @return
     */
    public JSONObject getFinalAward(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_FINAL_AWARD);
    }

    /**
     * 领取冒险达人奖励
     * @param _activity
     * @return
     */
    public JSONObject getAdventureAward(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_ADVENTURE_AWARD);
    }

    /**
     * 领取每日活动奖励
     * @param _activity
     * @return
     */
    public JSONObject getDailyAward(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_DAILY_AWARD);
    }

    /**
     * 领取每日首次基础任务全部达标实惠大礼包
     * @param _activity
     * @return
     */
    public JSONObject getBaseTaskFinalAward(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_BASE_TASK_FINAL_AWARD);
    }

    //===================== Data loading =====================
    //===================== 数据加载 =====================
}
