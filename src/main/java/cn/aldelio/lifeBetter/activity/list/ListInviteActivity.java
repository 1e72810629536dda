/*
 * Feeds the shared paged record list with invited friends. Each page comes from the sign-in loader
 * under the "inviteList" key, and each row shows the friend's nickname and round avatar.
 */
package cn.aldelio.lifeBetter.activity.list;

import android.view.View;

import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;

import com.torderia.utils.DisplayTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the friends the user invited.
 */
public class ListInviteActivity extends ListRecordActivity {

	@Override
	protected String listTitle() {
		return "邀请列表";
	}

	@Override
	protected String listName() {
		return "inviteList";
	}

	@Override
	protected JSONObject loadPage(String pageNow, String pageSize) {
		return new DataLoaderSignIn().getInviteList(this, pageNow, pageSize);
	}

	@Override
	protected void showRow(JSONObject row, ViewHolder holder) throws JSONException {
		holder.title.setText(row.getString("nickname"));
		// Of the lists shown here, only this one touches the shared cell_record avatar view.
		holder.img.setVisibility(View.VISIBLE);
		DisplayTool.loadRoundImage(this, row.getString("headimgurl"), holder.img);
	}
}
