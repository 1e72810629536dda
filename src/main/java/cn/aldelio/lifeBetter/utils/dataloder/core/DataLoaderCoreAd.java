package cn.aldelio.lifeBetter.utils.dataloder.core;

import cn.aldelio.lifeBetter.utils.dataloder.DataLoader;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Ad configuration for the core ad module: the network weights per ad position.
 */
public class DataLoaderCoreAd extends DataLoader {

	/** 获取广告配置 */
	public static final String GET_AD_CONFIG = HOST_NAME + PROJECT_NAME + "/core/ad/getAdConfig";

	/** 获取广告配置，失败返回null */
	public JSONObject getAdConfig(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		return super.loadBase(baseActivity, params, GET_AD_CONFIG);
	}

}
