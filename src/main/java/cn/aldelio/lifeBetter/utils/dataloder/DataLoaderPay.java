/*
 * Wraps payment and card endpoints that all share one URL ending in a question mark, with the
 * operation chosen only by the "requestType" value in the map. Each method builds a fresh map
 * holding just that value, passes it to the inherited loadBase and returns the JSONObject
 * unchanged. The methods cover coupon and goods lists, spending a double card or a duel-count
 * card, and the new-user coupon pack.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataLoaderPay extends DataLoader
{
    /*=========================== 加载数据 ===========================*/

    public JSONObject loadGetCouponList(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getCouponList");
        // The URL is written out in each method rather than held in a constant, so a change of
        // host or path must be repeated in all six methods.
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }


    public JSONObject loadGetGoodsVIPList(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getGoodsVIPList");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }


    public JSONObject loadGetGoodsMCardList(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getGoodsMCardList");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }


    // 使用双刷卡
    public JSONObject loadMcardExDoubleCard(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // No card id or count is put into the map, so the request type string is the only thing
        // that separates this call from the duel-count card call.
        postData.put("requestType", "mcardExDoubleCard");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }


    // 使用对决次数卡
    public JSONObject loadMcardExContendCount(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "mcardExContendCount");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }

    /*
      获取 新人礼包信息
     */
    public JSONObject getNewUserCouponPack(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getNewUserCouponPack");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/Pay?");
    }

    /*=========================== 加载数据 ===========================*/
}
