/*
 * Holds the withdrawal and money-record calls, which all go to the /DrawMoney? URL and are told
 * apart by requestType. The two list loaders add paging values, while the other four send
 * requestType alone; each returns loadBase's JSON or null after the toast.
 */
package cn.aldelio.lifeBetter.utils.dataloder;

import com.torderia.commonUtils.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderDrawMoney extends DataLoader {
	
	/**  加载提现列表 */
	public JSONObject loadDrawMoneyList(BaseActivity baseActivity, String pageNow, String pageSize) {
		HashMap<String, String> params = new HashMap<>();
		// Paging values go out as strings, untouched: pageNow "2" and pageSize "20" are sent
		// verbatim, and no range check or default is applied here.
		params.put("requestType", "drawMoneyList");
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}
	
	/**  加载零钱明细 */
	public JSONObject loadMoneyRecordList(BaseActivity baseActivity, String pageNow, String pageSize) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "moneyRecordList");
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}
	
	/**  提现微信红包 */
	public JSONObject loadDrawMoneyWX(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "drawMoneyWX");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}
	
	/**  提现支付宝红包*/
	public JSONObject loadDrawMoneyAlipay(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "drawMoneyAlipay");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}

	/**  获取提现排行 */
	public JSONObject getWithdrawlRank(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		// The method name is spelled getWithdrawlRank, but the requestType sent is
		// getWithdrawalRank; callers use the name, and the request carries this string.
		params.put("requestType", "getWithdrawalRank");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}
	
	/**  提现总金额*/
	public JSONObject getTotalWithdrawal(BaseActivity baseActivity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("requestType", "getTotalWithdrawal");
		return super.loadBase(baseActivity, params, HOST_NAME + PROJECT_NAME + "/DrawMoney?");
	}
	
}
