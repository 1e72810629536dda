/*
 * Wraps VIP endpoints that share one Vip? URL: claiming the daily double card, the daily duel
 * count and the daily sign-in bonus, and reading VIP status and growth value. Each method puts a
 * "requestType" entry, plus a type for getGrowth, into a fresh map and passes it to the inherited
 * loadBase, returning the JSONObject unchanged.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataLoaderVip extends DataLoader
{
    /*=========================== 加载数据 ===========================*/


    /**
     * 领取每日双刷卡
     * @param _activity
     * @return
     */
    public JSONObject loadDailyDoubleCard(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // The request type is "getDailyDoubleCard" even though the method is named
        // loadDailyDoubleCard. loadBase receives the string, not the method name.
        postData.put("requestType", "getDailyDoubleCard");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Vip?");
    }


    /**
     * 领取每日对决次数
     * @param _activity
     * @return
     */
    public JSONObject loadDailyContendCount(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getDailyContendCount");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Vip?");
    }


    /**
     * 领取每日签到奖励
     * @param _activity
     * @return
     */
    public JSONObject loadDailySignInBonus(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getDailySignInBonus");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Vip?");
    }



    // 获取VIP状态
    public JSONObject loadVIPStatus(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getVIPStatus");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Vip?");
    }

    // 获取成长值
    public JSONObject getGrowth(BaseActivity _activity, int type)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getGrowth");
        // The int type is turned into its decimal string, so 3 becomes "3", with no range check.
        postData.put("type", type + "");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Vip?");
    }

    /*=========================== 加载数据 ===========================*/
}
