package cn.aldelio.lifeBetter.activity.list;

import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderDrawMoney;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the user's money changes (零钱明细).
 */
public class ListMoneyRecordActivity extends ListRecordActivity {

	@Override
	protected String listTitle() {
		return "零钱明细";
	}

	@Override
	protected String listName() {
		return "moneyRecordList";
	}

	@Override
	protected JSONObject loadPage(String pageNow, String pageSize) {
		return new DataLoaderDrawMoney().loadMoneyRecordList(this, pageNow, pageSize);
	}

	@Override
	protected void showRow(JSONObject row, ViewHolder holder) throws JSONException {
		holder.title.setText(row.getString("info"));
		// count is in cents and negative when money goes out.
		int money = row.getInt("count");
		holder.money.setText((money > 0 ? "+" : "") + money / 100f + "元");
	}
}
