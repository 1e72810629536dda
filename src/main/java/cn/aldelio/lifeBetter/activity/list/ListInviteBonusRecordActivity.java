package cn.aldelio.lifeBetter.activity.list;

import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the user's invite bonuses of one type (extra "type": 1 or 2, title from extra "title").
 */
public class ListInviteBonusRecordActivity extends ListRecordActivity {

	@Override
	protected String listTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected String listName() {
		return "bonusRecordList";
	}

	@Override
	protected JSONObject loadPage(String pageNow, String pageSize) {
		return new DataLoaderSignIn().getInviteBonusRecord(this, pageNow, pageSize, getIntent().getIntExtra("type", 1));
	}

	@Override
	protected void showRow(JSONObject row, ViewHolder holder) throws JSONException {
		holder.title.setText(row.getString("nickname"));
		// count is in cents.
		holder.money.setText("+" + row.getInt("count") / 100f + "元");
	}
}
