/*
 * Wraps user endpoints for the guide page shown after registration, the comment bonus status, duel
 * sign-up info and invitation info. Each method hands a fresh parameter map and a fixed URL
 * constant to the inherited loadBase and returns the JSONObject as is. Only getContendInfo sends a
 * parameter; the other methods pass an empty map.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络数据加载管理_用户模块
 */
public class DataLoaderModuleUser extends DataLoader
{
    // request urls
    public static final String GET_GUIDE_INFO = "http://www.quiz-server.example/KnowledgeKing/user/getGuideInfo";
    /**
     * The path segment is spelled getCommnetBonusStatus, matching the method name rather than the
     * constant name. Only the string value is sent, so the constant's spelling has no effect on
     * the request.
     */
    public static final String GET_COMMENT_BONUS_STATUS = "http://www.quiz-server.example/KnowledgeKing/user/getCommnetBonusStatus";
    public static final String GET_CONTEND_INFO = "http://www.quiz-server.example/KnowledgeKing/user/getContendInfo";
    public static final String GET_INVITE_WX_MP_INFO = "http://www.quiz-server.example/KnowledgeKing/user/getInviteWxMpInfo";


    //===================== 数据加载 =====================
    //===================== Data loading =====================

    /**
     * 获取注册后的引导页信息
     * @param _activity
     * @return
     */
    public JSONObject getGuideInfo(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_GUIDE_INFO);
    }

    /**
     * 获取评论奖励状态
     * @param _activity
     * @return
     */
    public JSONObject getCommnetBonusStatus(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_COMMENT_BONUS_STATUS);
    }

    /**
     * 获取报名对决信息
     * @param _activity
     * @param schedulingId
     * @return
     */
    public JSONObject getContendInfo(BaseActivity _activity, String schedulingId)
    {
        Map<String, String> postData = new HashMap<String, String>();
        // The key is "schedulingId" in camel case, the same spelling the question loader uses for
        // its match id.
        postData.put("schedulingId", schedulingId);
        return super.loadBase(_activity, postData, GET_CONTEND_INFO);
    }

    /**
     * 获取邀请公众号信息
     * @param _activity
     * @return
     */
    public JSONObject getInviteWxMpInfo(BaseActivity _activity)
    {
        Map<String, String> postData = new HashMap<String, String>();
        return super.loadBase(_activity, postData, GET_INVITE_WX_MP_INFO);
    }
    //===================== 数据加载 =====================
    //===================== Data loading =====================
}
