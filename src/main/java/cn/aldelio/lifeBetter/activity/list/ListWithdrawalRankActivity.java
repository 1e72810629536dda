/*
 * Shows a withdrawal leaderboard. A background thread fetches the total amount withdrawn and then
 * the ranked list, and posts each result to msgHandler, which updates the views on the thread that
 * built the activity. Each ranked entry is appended to the shared data array. The first three of a
 * batch also fill the podium header, and an entry whose userID matches the current user sets the
 * my-rank label. MyAdapter lists the remaining entries, so its rows start at the fourth element of
 * data.
 */
package cn.aldelio.lifeBetter.activity.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderDrawMoney;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListWithdrawalRankActivity extends BaseActivity {
	protected static final int DATA_CHANGE = 1;
	protected static final int DATA_END = 2;
	protected static final int LOAD_TOTAL_WITHDRAW_DATA_DONE = 3;
	private LinearLayout mLoadingLayout;
	MyAdapter adapter;
	JSONArray data = new JSONArray();
	int page = 0;
	int count = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_rank);

		// The empty click listener makes the overlay clickable, so taps on it stop there instead
		// of reaching the views behind it while it is shown.
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		mLoadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ListView mListView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadData();
	}

	/**
	 * Created as a field with no Looper given, so it binds to the thread that constructs the
	 * activity, and handleMessage runs there rather than on the loader thread.
	 */
	private final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case DATA_CHANGE:
					page++;
					// msg.obj holds the rankList array posted by loadData. i counts within this
					// batch, so the podium checks below look at the batch's first three entries.
					JSONArray temData = (JSONArray) msg.obj;
					for (int i = 0; i < temData.length(); i++) {
						try {
							JSONObject jo = temData.getJSONObject(i);
							// If no entry matches the current user, the my-rank label keeps
							// whatever text it already had.
							if (jo.getString("userID").equals(MyUtils.getUserID())) {
								((TextView) (findViewById(R.id.my_rank)))
										.setText("排名：" + jo.getInt("rank"));
							}
							// Every entry is appended, the top three included; the adapter skips
							// them by offsetting its positions by 3.
							data.put(jo);


							// the first three entries fill the podium header
							if (i == 0) {
								if (jo.has("nickname")) {
									((TextView) (findViewById(R.id.user_nickname_top1))).setText(jo.getString("nickname"));
								}
								// As in the list rows and the total, 1250 shows as 12.5元.
								if (jo.has("totalWithdrawl")) {
									((TextView) findViewById(R.id.user_award_top1)).setText(jo.getInt("totalWithdrawl") / 100f + "元");
								}
								if (jo.has("headimgurl")) {
									DisplayTool.loadRoundImage(ListWithdrawalRankActivity.this, jo.getString("headimgurl"), ((ImageView) findViewById(R.id.user_img_top1)));
								}
							}
							if (i == 1) {
								if (jo.has("nickname")) {
									((TextView) (findViewById(R.id.user_nickname_top2))).setText(jo.getString("nickname"));
								}
								if (jo.has("totalWithdrawl")) {
									((TextView) (findViewById(R.id.user_award_top2))).setText(jo.getInt("totalWithdrawl") / 100f + "元");
								}
								if (jo.has("headimgurl")) {
									DisplayTool.loadRoundImage(ListWithdrawalRankActivity.this, jo.getString("headimgurl"), ((ImageView) findViewById(R.id.user_img_top2)));
								}
							}
							if (i == 2) {
								if (jo.has("nickname")) {
									((TextView) (findViewById(R.id.user_nickname_top3))).setText(jo.getString("nickname"));
								}
								if (jo.has("totalWithdrawl")) {
									((TextView) (findViewById(R.id.user_award_top3))).setText(jo.getInt("totalWithdrawl") / 100f + "元");
								}
								if (jo.has("headimgurl")) {
									DisplayTool.loadRoundImage(ListWithdrawalRankActivity.this, jo.getString("headimgurl"), ((ImageView) findViewById(R.id.user_img_top3)));
								}
							}
						} catch (JSONException e) {
							// A bad entry is logged and the loop moves on to the next one; steps
							// already done for that entry, such as the append, stay in place.
							e.printStackTrace();
						}
					}
					// Makes the ListView call getCount again, which picks up the new length of
					// data.
					adapter.notifyDataSetChanged();
					break;
				case LOAD_TOTAL_WITHDRAW_DATA_DONE:
					JSONObject backJo = (JSONObject) msg.obj;
					// The total label changes only when the reply has the key; for example,
					// totalWithdrawl 30000 shows as 300.0元.
					if (backJo != null && backJo.has("totalWithdrawl")) {
						try {
							((TextView) findViewById(R.id.tv_total_withdrawl)).setText(backJo.getInt("totalWithdrawl") / 100f + "元");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		}
	};

	/**
	 * Runs both requests one after the other on a new thread, which is handed to startLoading
	 * together with the overlay; results reach the views only through msgHandler messages.
	 */
	public void loadData() {
		startLoading(new Thread(new Runnable() {
			@Override
			public void run() {
				DataLoaderDrawMoney dataLoader = new DataLoaderDrawMoney();
				JSONObject backJo = dataLoader.getTotalWithdrawal(ListWithdrawalRankActivity.this);
				if (backJo != null) {
					Message msg = msgHandler.obtainMessage();
					msg.obj = backJo;
					msg.what = LOAD_TOTAL_WITHDRAW_DATA_DONE;
					msgHandler.sendMessage(msg);
				}
				// The rank request runs even when the total request returned null.
				backJo = dataLoader.getWithdrawlRank(ListWithdrawalRankActivity.this);
				if (backJo != null) {
					try {
						if (backJo.has("rankList")) {
							JSONArray jArrData = backJo.getJSONArray("rankList");
							if (jArrData.length() > 0) {
								Message msg = msgHandler.obtainMessage();
								msg.obj = jArrData;
								msg.what = DATA_CHANGE;
								msgHandler.sendMessage(msg);
							} else {
								msgHandler.sendEmptyMessage(DATA_END);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached after both requests whatever they returned, including a null reply or a
				// caught JSONException.
				loadingOK();
			}
		}), mLoadingLayout);
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView rank;
		public TextView bonus;
		public TextView nickname;
		public ImageView img;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONArray pData;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// pData is set to the same array object as data, which is never replaced, so after the
			// first call the lengths always match.
			if (pData == null || pData.length() != data.length()) {
				pData = data;
				notifyDataSetChanged();
			}
			// For example, 10 entries give 7 rows and 2 entries give 0; the max keeps the count
			// from going negative.
			if (pData != null) {
				// the top three are shown in the header, not in the list
				return Math.max(0, pData.length() - 3);
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_withdrawal_rank, null);
				holder.rank = ((TextView) convertView.findViewById(R.id.rank));
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.bonus = (TextView) convertView.findViewById(R.id.bonus);
				holder.img = ((ImageView) convertView.findViewById(R.id.head_img));
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Row position p shows data element p + 3, so row 0 is the fourth entry. rank is
				// read as a string, but totalWithdrawl must be an int, or the exception skips the
				// rest of this row.
				holder.rank.setText(data.getJSONObject(position + 3).getString("rank"));
				if (data.getJSONObject(position + 3).has("nickname")) {
					holder.nickname.setText(data.getJSONObject(position + 3).getString("nickname"));
				}
				holder.bonus.setText(data.getJSONObject(position + 3).getInt("totalWithdrawl") / 100f + "元");
				if (data.getJSONObject(position + 3).has("headimgurl")) {
					DisplayTool.loadRoundImage(ListWithdrawalRankActivity.this, data.getJSONObject(position + 3).getString("headimgurl"), (holder.img));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

}
