/*
 * Lists the user's withdrawal records one page at a time. loadData fetches a page on a background
 * thread and posts either the page or an end signal to msgHandler, which appends to the shared
 * data array or disables the footer button. page advances only when a page with entries is
 * applied, so each footer tap asks for the page after the last one received. MyAdapter shows one
 * row for every element of data, and the header's right button opens a help page in WebActivity.
 */
package cn.aldelio.lifeBetter.activity.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderDrawMoney;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.commonUtils.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListWithdrawalRecordActivity extends BaseActivity {
	protected static final int DATA_CHANGE = 10;
	protected static final int DATA_END = 11;
	private LinearLayout mLoadingLayout;
	MyAdapter adapter;
	JSONArray data = new JSONArray();
	Button btnMoreData;
	int page = 0;
	int count = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_money);

		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// The empty listener makes the overlay consume taps while it covers the list.
		mLoadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebActivity is given the page to load under the "url" extra and the screen title
				// under "title".
				Intent intent = new Intent(ListWithdrawalRecordActivity.this, WebActivity.class);
				intent.putExtra("url", "http://www.help-host.example:8090/KnowledgeKing/drawMoneyHelp.html");
				intent.putExtra("title", "玩法帮助");
				startActivity(intent);
			}
		});
		ListView mListView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		btnMoreData = (Button) getLayoutInflater().inflate(R.layout.button_footer, null);
		btnMoreData.setText("加载更多");
		btnMoreData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// The footer is added before setAdapter, an order that older Android releases require for
		// footer views.
		mListView.addFooterView(btnMoreData);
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
	 * Bound to the thread that constructs the activity, so appending to data and changing the
	 * footer happen there rather than on the loader thread.
	 */
	private final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case DATA_CHANGE:
					// Advancing here, only for a page that arrived with entries, makes the next
					// loadData ask for the following page; for example, after page 0 arrives, a
					// footer tap requests page 1 with count 10.
					page++;
					JSONArray temData = (JSONArray) msg.obj;
					for (int i = 0; i < temData.length(); i++) {
						try {
							data.put(temData.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case DATA_END:
					// After an empty page the footer says all data is loaded and stops responding
					// to taps, so it triggers no further requests.
					btnMoreData.setText("已加载完全部数据");
					btnMoreData.setClickable(false);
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

	public void loadData() {
		startLoading(new Thread(new Runnable() {
			@Override
			public void run() {
				DataLoaderDrawMoney dataLoader = new DataLoaderDrawMoney();
				// page and count are sent as strings. page is read when the thread runs and
				// changes only in msgHandler.
				JSONObject backJo = dataLoader.loadDrawMoneyList(ListWithdrawalRecordActivity.this, page + "", count + "");
				try {
					if (backJo == null) {
						// the loader has shown its network error toast; the loading state still ends below
					} else if (backJo.has("drawMoneyList")) {
						JSONArray jArrData = backJo.getJSONArray("drawMoneyList");
						if (jArrData.length() > 0) {
							Message msg = msgHandler.obtainMessage();
							msg.obj = jArrData;
							msg.what = DATA_CHANGE;
							msgHandler.sendMessage(msg);
						} else {
							msgHandler.sendEmptyMessage(DATA_END);
						}
					} else if (backJo.has("message")) {
						makeToast(backJo.getString("message"));
					} else {
						makeToast("解析异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the loading state after every outcome handled above, including a null reply
				// and a caught JSONException.
				loadingOK();
			}
		}), mLoadingLayout);
	}

	public final class ViewHolder {
		public TextView title;
		public TextView money;
		public TextView account;
		public TextView code;
		public TextView time;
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
			// data is never replaced, so once pData points to it the length check always matches.
			if (pData == null || pData.length() != data.length()) {
				pData = data;
				notifyDataSetChanged();
			}
			if (pData != null) {
				// Unlike the rank list, there is no header offset: every record gets its own row.
				return pData.length();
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
				convertView = mInflater.inflate(R.layout.cell_draw_money, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.account = (TextView) convertView.findViewById(R.id.account);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.title.setText("提现状态：" + data.getJSONObject(position).optString("stateInfo"));
				// count holds the amount in hundredths, so 500 shows as 5.0元. It is read with
				// getInt, so a missing or non-numeric count throws and skips the lines after it.
				holder.money.setText("提现金额：" + data.getJSONObject(position).getInt("count") / 100f + "元");
				holder.code.setText("提现码：" + data.getJSONObject(position).optString("code"));
				// A missing key shows empty, so a recycled row keeps none of another record's text.
				holder.account.setText("提现方式：" + data.getJSONObject(position).optString("type") + "（" + data.getJSONObject(position).optString("name") + "，" + data.getJSONObject(position).optString("account") + "）");
				holder.time.setText(data.getJSONObject(position).optString("createTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}
}
