/*
 * Runs a paged list screen whose rows come from a subclass. onCreate builds the list with a footer
 * button and loads the first page, and each press of the button loads the next page. loadData
 * calls loadPage on a worker thread, takes the array stored under listName() and hands it to
 * msgHandler. msgHandler appends the array to the shared data array on the main thread and
 * advances page, while an empty page turns the footer into a disabled end marker. MyAdapter draws
 * each entry of data through showRow and then fills its time from createTime.
 */
package cn.aldelio.lifeBetter.activity.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;

import com.torderia.commonUtils.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of records with a footer button that fetches the next page, in the pattern of ListWithdrawalRecordActivity.
 * A subclass names the list and loads a page; rows show cell_record's avatar, title, money and time.
 */
public abstract class ListRecordActivity extends BaseActivity {
	/**
	 * These are the message codes between the loading thread and msgHandler: one for a page of
	 * rows, one for no more rows.
	 */
	protected static final int DATA_CHANGE = 10;
	protected static final int DATA_END = 11;
	private LinearLayout mLoadingLayout;
	MyAdapter adapter;
	/**
	 * Holds all rows loaded so far, in page order. Only msgHandler appends to it, on the main
	 * thread, and the adapter reads it.
	 */
	JSONArray data = new JSONArray();
	Button btnMoreData;
	/**
	 * Index of the next page to ask for. It starts at 0 and grows by one only when a non-empty
	 * page is appended, so a failed or empty load asks for the same page again.
	 */
	int page = 0;
	int count = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		((TextView) findViewById(R.id.title)).setText(listTitle());

		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// An empty click listener makes the loading overlay clickable, so it takes taps instead of
		// letting them reach the list under it.
		mLoadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(btnMoreData);
		mListView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadData();
	}

	private final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case DATA_CHANGE:
					// page is advanced as the rows go in, so the next request asks for the
					// following page. For example, once pages 0 and 1 have arrived, page is 2.
					page++;
					JSONArray temData = (JSONArray) msg.obj;
					for (int i = 0; i < temData.length(); i++) {
						try {
							// A failure here only skips that one entry; the rest of the page is
							// still appended.
							data.put(temData.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case DATA_END:
					btnMoreData.setText("已加载完全部数据");
					// Nothing makes the button clickable again, so no further pages load for the
					// life of this screen.
					btnMoreData.setClickable(false);
					break;
			}
		}
	};

	public void loadData() {
		startLoading(new Thread(new Runnable() {
			@Override
			public void run() {
				// The page number and size go to the loader as decimal strings, for example "0"
				// and "10" for the first page.
				JSONObject backJo = loadPage(page + "", count + "");
				try {
					// Rows under listName() mean success. Otherwise a "message" is shown as the
					// server's text, and with neither key the answer counts as unparseable.
					if (backJo.has(listName())) {
						JSONArray jArrData = backJo.getJSONArray(listName());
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
				// This line is reached after the success, empty, message and JSONException paths
				// alike, so each of them ends the load that startLoading began.
				loadingOK();
			}
		}), mLoadingLayout);
	}

	/**
	 * Text for the screen's title view, read once in onCreate.
	 */
	protected abstract String listTitle();

	/** The key of the page's rows in the loader's answer. */
	protected abstract String listName();

	/** Worker thread: the loader's answer for one page. */
	protected abstract JSONObject loadPage(String pageNow, String pageSize);

	/**
	 * Fills a row's views, other than time, from one element of data. If it throws a
	 * JSONException, getView catches it and the time line is skipped too.
	 */
	protected abstract void showRow(JSONObject row, ViewHolder holder) throws JSONException;

	/**
	 * Holds the views of one cell_record row. They are found once per inflated row and kept in the
	 * row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView money;
		public TextView time;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One list row per loaded record; ListView handles the footer button separately.
			return data.length();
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
			// A null convertView means no recycled row is available, so a new cell_record is
			// inflated. Otherwise the row's tag already holds its ViewHolder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_record, null);
				holder.img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				showRow(data.getJSONObject(position), holder);
				// createTime is read for every list type, so each subclass's rows must carry it.
				holder.time.setText(data.getJSONObject(position).getString("createTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
