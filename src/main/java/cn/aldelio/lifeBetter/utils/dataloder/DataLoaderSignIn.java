/*
 * Wraps sign-in, invitation, login and comment endpoints that share one SignIn? URL. Each method
 * picks its operation with the "requestType" entry of a fresh parameter map, passes the map to the
 * inherited loadBase and returns the JSONObject unchanged. getInviteBonusRecord and getInviteList
 * page their results through pageNow and pageSize strings supplied by the caller.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataLoaderSignIn extends DataLoader
{
    /*=========================== 加载数据 ===========================*/

    public JSONObject loadSignIn(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "signIn");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    public JSONObject getInviteInfo(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getInviteInfo");
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }


    // 获取邀请奖励收益记录
    public JSONObject getInviteBonusRecord(BaseActivity _activity, String pageNow, String pageSize, int type)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getInviteBonusRecord");
        // The int type becomes its decimal string, so 2 is sent as "2". There is no range check,
        // so any int, including a negative one, is passed along.
        postData.put("type", type + "");
        // The paging values stay as strings supplied by the caller and are not parsed or
        // bounds-checked here. The order of the puts does not matter, since HashMap keeps no
        // insertion order.
        postData.put("pageSize", pageSize);
        postData.put("pageNow", pageNow);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    // 获取邀请好友列表
    public JSONObject getInviteList(BaseActivity _activity, String pageNow, String pageSize)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getInviteList");
        postData.put("pageSize", pageSize);
        postData.put("pageNow", pageNow);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    // 微信登录
    public JSONObject loadWXLogin(BaseActivity _activity, String code)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "WXLogin");
        // The login code from the caller is put in as is, and nothing else is added besides the
        // request type.
        postData.put("code", code);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    // 添加留言和建议
    public JSONObject addComments(BaseActivity _activity,String periodID,String comments)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "addComments");
        postData.put("periodID", periodID);
        postData.put("comments", comments);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    // 获取留言和建议
    public JSONObject getComments(BaseActivity _activity,String periodID)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("requestType", "getComments");
        postData.put("periodID", periodID);
        return super.loadBase(_activity, postData, "http://www.quiz-server.example/KnowledgeKing/SignIn?");
    }

    /*=========================== 加载数据 ===========================*/
}
