/*
 * Shows a new-user reward screen: the user's standing in their new-user period, a countdown to its
 * end, a ranking list of up to 100 entries, and buttons that claim rewards or daily game items.
 * onCreate wires the buttons and header, and each onResume reloads data through
 * TaskUtil.loadingTask into loadData. loadData packs the server results into one JSONObject and
 * posts it as LOAD_DATA_OK to msgHandler, which fills the views. While the user is still new, the
 * handler starts a one-second countdown that timeHandler and timeControl run over the shared
 * leftTime, and onPause stops it. Two popups, help rules and item picking, are held in fields so
 * that their close buttons and the handler can dismiss them.
 */
package cn.aldelio.lifeBetter.activity.taskNew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.personal.LikeActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleNewUserTask;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserTaskHomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Message codes that msgHandler switches on; LOAD_DATA_OK carries the combined JSONObject in
	 * obj, while DISMISS_POPWINDOW_OBTAIN_ITEM carries nothing.
	 */
	public static final int LOAD_DATA_OK = 1;
	public static final int DISMISS_POPWINDOW_OBTAIN_ITEM = 2;
	protected static final int TIMER_RUN = 3;
	
	/**
	 * Seconds left in the new-user period. msgHandler sets it from server times and timeControl
	 * decrements it once per tick, so it can go below zero.
	 */
	public int leftTime = 0;
	/**
	 * Guards startTimer so that repeated loads, one per onResume, don't post a second
	 * self-rescheduling tick chain; stopTimer clears it.
	 */
	boolean isTimeRun = false;

	/**
	 * Item codes sent to getDailyGameItems as decimal strings, e.g. ITEM_TYPE_ADVENTURE_BEAN is
	 * sent as "3".
	 */
	public static final int ITEM_TYPE_DOUBLE_CARD = 1; //双倍卡
	public static final int ITEM_TYPE_CHALLENGE_BEAN = 2; //挑战豆
	public static final int ITEM_TYPE_ADVENTURE_BEAN = 3; //历险豆
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_task_new_main);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewUserTaskHomeActivity.this.finish();
			}
		});
		findViewById(R.id.get_daily_contend_award).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The claim request is handed to TaskUtil.loadingTask. Whatever the server returns
				// under "message" is shown as a toast; a null reply, or one without "message",
				// shows nothing.
				TaskUtil.loadingTask(NewUserTaskHomeActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						DataLoaderModuleNewUserTask taskNew = new DataLoaderModuleNewUserTask();
						try {
							JSONObject jsonObject = taskNew.getContendAward(NewUserTaskHomeActivity.this);
							if (jsonObject != null && jsonObject.has("message")) {
								NewUserTaskHomeActivity.this.makeToast(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		findViewById(R.id.get_daily_race_award).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskUtil.loadingTask(NewUserTaskHomeActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						DataLoaderModuleNewUserTask taskNew = new DataLoaderModuleNewUserTask();
						try {
							JSONObject jsonObject = taskNew.getDailyRaceRedpack(NewUserTaskHomeActivity.this);
							if (jsonObject != null && jsonObject.has("message")) {
								NewUserTaskHomeActivity.this.makeToast(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		// Unlike the other award buttons, this one makes no request and only opens LikeActivity.
		findViewById(R.id.get_comment_award).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewUserTaskHomeActivity.this, LikeActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.get_adventure_award).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskUtil.loadingTask(NewUserTaskHomeActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						DataLoaderModuleNewUserTask taskNew = new DataLoaderModuleNewUserTask();
						try {
							JSONObject jsonObject = taskNew.getAdventureAward(NewUserTaskHomeActivity.this);
							if (jsonObject != null && jsonObject.has("message")) {
								NewUserTaskHomeActivity.this.makeToast(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		findViewById(R.id.get_final_rank_award).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskUtil.loadingTask(NewUserTaskHomeActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						DataLoaderModuleNewUserTask taskNew = new DataLoaderModuleNewUserTask();
						try {
							JSONObject jsonObject = taskNew.getFinalAward(NewUserTaskHomeActivity.this);
							if (jsonObject != null && jsonObject.has("message")) {
								NewUserTaskHomeActivity.this.makeToast(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		findViewById(R.id.get_daily_game_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				obtainItem();
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help popup is kept in a field so that the close listener created inside the
				// builder can reach and dismiss it; that listener nulls the field again.
				popupWindowHelp = null;
				popupWindowHelp = new CommonPopupWindow.Builder(NewUserTaskHomeActivity.this)
				.setView(R.layout.popup_task_new_rule)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				.setAnimationStyle(R.style.popup_window_anim)
				.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
					@Override
					public void getChildView(View view, int layoutResId) {
						View close = view.findViewById(R.id.close);
						close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindowHelp.dismiss();
								popupWindowHelp = null;
							}
						});
					}
				})
				.setOutsideTouchable(false)
				.create();
				// 显示PopupWindow
				popupWindowHelp.showAtLocation(NewUserTaskHomeActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0,0);
			}
		});

		// The header uses the locally cached nickname and avatar only when they are stored; a
		// missing value leaves the layout's default in place.
		String nickname = MyUtils.getLocalParam("nickname");
		String headimgurl = MyUtils.getLocalParam("headimgurl");
		if(nickname != null) {
			((TextView)findViewById(R.id.tv_nickname)).setText(nickname);
		}

		if(headimgurl != null) {
			DisplayTool.loadRoundImage(this, headimgurl, (ImageView)findViewById(R.id.user_img));
		}

		// Runs once per creation, so the comment section's visibility is not rechecked on resume.
		checkLimitShow();
	}

	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
		// Data reloads on every resume, so returning from LikeActivity or any other screen
		// refreshes the figures and the ranking.
		TaskUtil.loadingTask(this, new TaskDelegator() {
			@Override
			public void processTask() {
				loadData();
			}
		});
    }
	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops the countdown while the screen is hidden. The next resume's load recomputes
        // leftTime from server times and restarts it.
        stopTimer();
    }
	@Override
	protected void onStop(){
		super.onStop();
	}
	/**
	 * Fetches the user's performance, then the ranking for their period. An early return (null
	 * reply, no "period", or period of zero or less) shows a toast and sends no message, so the
	 * screen keeps what it showed before. On success the handler receives {"userData": ...,
	 * "rankData": ...}, and rankData is left out when that request returned null.
	 */
	public void loadData() {
		try {
			JSONObject data = new JSONObject();
			JSONObject userData = new DataLoaderModuleNewUserTask().getMyPerformance(this);
			if(userData == null) {
				makeToast("获取新手期信息异常");
				return;
			}
			if(!userData.has("period")) {
				makeToast("未查询到你的新手期信息");
				return;
			}
			int period = userData.getInt("period");
			if(period <=0) {
				makeToast("你的新手期已结束！");
				return;
			}
			// The period value itself is the key for the ranking request, sent as a string.
			JSONObject rankData = new DataLoaderModuleNewUserTask().getTops(this, "" + period);
			data.put("userData", userData);
			if(rankData != null) {
				data.put("rankData", rankData);
			}
			final Message message = msgHandler.obtainMessage();
			message.what = LOAD_DATA_OK;
			message.obj = data;
			msgHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * normally the main thread. Every view update from loaded data goes through here.
	 */
	private final Handler msgHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case LOAD_DATA_OK:
					JSONObject rtnObj = (JSONObject) msg.obj;
					try {
						JSONObject userData = rtnObj.getJSONObject("userData");
						JSONObject rankData = rtnObj.optJSONObject("rankData");


						//新手期时间
						if(userData.getBoolean("isNew")) {
							// The countdown length comes from the server clock, not the device
							// clock; e.g. periodEndTime 7200 and serverTime 3600 give 3600
							// seconds.
							leftTime = userData.getInt("periodEndTime") - userData.getInt("serverTime");
							startTimer();
						} else {
							TextView tvNewUserLeftTime = (TextView)findViewById(R.id.tv_new_user_left_time);
							tvNewUserLeftTime.setText("你的新手期已过");
						}

						if(userData.has("rank")) {
							TextView tvMyRank = (TextView)findViewById(R.id.tv_my_rank);
							tvMyRank.setText("" + userData.getInt("rank"));
						}

						if(userData.has("raceAwardQuantity")) {
							TextView tvMyRaceAward = (TextView)findViewById(R.id.tv_my_race_award);
							// Amounts arrive in hundredths and are shown as decimals, e.g. 1234
							// becomes 12.34 followed by the currency unit. The float division
							// keeps the fraction instead of truncating to whole units.
							tvMyRaceAward.setText(userData.getInt("raceAwardQuantity")/(float)100 + "元");
						}

						if(userData.has("rankBonus")) {
							TextView myRankBonus = (TextView)findViewById(R.id.tv_rank_bonus);
							myRankBonus.setText(userData.getInt("rankBonus")/(float)100 + "元");
						}

						if(userData.has("period")) {
							TextView myPeriod = (TextView)findViewById(R.id.tv_period);
							// period is treated as a time in seconds and shown as a year-month-day
							// label.
							myPeriod.setText(MyDateManager.secondToFormatTime(userData.getInt("period"), "yyyy-MM-dd") + " 期");
						}


						LayoutInflater inflater = LayoutInflater.from(NewUserTaskHomeActivity.this);
						// A failed ranking request leaves the list empty; the user's own figures still show.
						JSONArray tops = rankData == null ? new JSONArray() : rankData.getJSONArray("tops");
						LinearLayout layoutRankList = (LinearLayout)findViewById(R.id.layout_rank_list);
						// Cleared first so that each reload replaces the rows rather than
						// appending to them.
						layoutRankList.removeAllViews();

						int rankLen = tops.length();
						// At most 100 rows are built; e.g. 150 entries show the first 100 in
						// server order.
						if(rankLen > 100) {
							rankLen = 100;
						}
						for(int i=0; i<rankLen; i++) {
							JSONObject rank = tops.getJSONObject(i);
							LinearLayout oneRank = (LinearLayout) inflater.inflate(R.layout.cell_new_user_task_rank, null);
							//排名
							TextView tvRank = (TextView)oneRank.findViewById(R.id.rank);
							tvRank.setText(rank.getString("rank"));
							//昵称
							TextView tvNickname = (TextView)oneRank.findViewById(R.id.nickname);
							tvNickname.setText(rank.getString("nickname"));
							//赛事奖金
							TextView tvRaceAward = (TextView)oneRank.findViewById(R.id.race_award);
							tvRaceAward.setText(rank.getInt("raceAwardQuantity")/(float)100 + " 元");
							//排名奖金
							TextView tv_bonus = (TextView)oneRank.findViewById(R.id.bonus);
							tv_bonus.setText(rank.getInt("rankAward")/(float)100 + " 元");
							//头像
							DisplayTool.loadRoundImage(NewUserTaskHomeActivity.this, rank.getString("headimgurl"), (ImageView) oneRank.findViewById(R.id.head_img));

							layoutRankList.addView(oneRank);
						}
						// Tab switching: each tab shows its own panel and underline and hides the
						// other's. These listeners are set again on every load, and
						// setOnClickListener replaces the previous one, so they don't stack.
						findViewById(R.id.show_new_user_task).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								findViewById(R.id.layout_rank).setVisibility(View.GONE);
								findViewById(R.id.layout_new_user_task).setVisibility(View.VISIBLE);

								findViewById(R.id.show_rank_line).setVisibility(View.INVISIBLE);
								findViewById(R.id.show_new_user_task_line).setVisibility(View.VISIBLE);

							}
						});
						findViewById(R.id.show_rank).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								findViewById(R.id.layout_rank).setVisibility(View.VISIBLE);
								findViewById(R.id.layout_new_user_task).setVisibility(View.GONE);

								findViewById(R.id.show_rank_line).setVisibility(View.VISIBLE);
								findViewById(R.id.show_new_user_task_line).setVisibility(View.INVISIBLE);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_POPWINDOW_OBTAIN_ITEM:
					// The null check covers the case where the popup's own close button already
					// closed it before the server reply arrived.
					if(popupWindowObtainiItem != null) {
						popupWindowObtainiItem.dismiss();
						popupWindowObtainiItem = null;
					}
					break;
			}
		}
	};
	
	CommonPopupWindow popupWindowHelp;
	/**
	 * The first tick fires one second after start, not immediately, so the label keeps its
	 * previous text for that second.
	 */
	public void startTimer() {
		if(!isTimeRun) {
			isTimeRun = true;
			timeHandler.postDelayed(timeControl, 1000);
		}
	}
	public void stopTimer() {
		isTimeRun = false;
		timeHandler.removeCallbacks(timeControl);
	}
	
	Handler timeHandler = new Handler();
	/**
	 * Each tick shows the current leftTime, then decrements it and reposts itself. The chain keeps
	 * running after leftTime reaches zero, showing the ended text, until stopTimer removes it.
	 */
	Runnable timeControl = new Runnable() {
		@Override
		public void run() {
			if(leftTime > 0) {
				TextView tvNewUserLeftTime = (TextView)findViewById(R.id.tv_new_user_left_time);
				tvNewUserLeftTime.setText("剩余 " + MyDateManager.secondToTime(leftTime));
			} else {
				TextView tvNewUserLeftTime = (TextView)findViewById(R.id.tv_new_user_left_time);
				tvNewUserLeftTime.setText("你的新手期已过");
			}

			leftTime --;
			timeHandler.postDelayed(timeControl, 1000);
		}
	};

	/**
	 * Shows the comment section only when the installed version code is below the stored ad
	 * control version code; e.g. 40 against 42 shows it, while 42 against 42 hides it. Every value
	 * is parsed as an integer.
	 */
	private void checkLimitShow() {
		Integer versionCode = Integer.parseInt(MyUtils.getVersionCode(this));
		// the other control versions are only parsed, not used for any view here
		Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"));
		Integer adControlVersion = Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"));

		if(versionCode < adControlVersion) {
			findViewById(R.id.comment_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.comment_layout).setVisibility(View.GONE);
		}

		Integer.parseInt(MyUtils.getLocalParam("pay_control_version_code"));
	}


	CommonPopupWindow popupWindowObtainiItem;
	/**
	 * Builds a fresh item popup on each call and replaces the field; its three buttons each
	 * request one item type through getDailyGameItem.
	 */
	public void obtainItem() {
		popupWindowObtainiItem = null;
		popupWindowObtainiItem = new CommonPopupWindow.Builder(NewUserTaskHomeActivity.this)
				.setView(R.layout.popup_new_user_task_obtain_item)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				.setAnimationStyle(R.style.popup_window_anim)
				.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
					@Override
					public void getChildView(View view, int layoutResId) {
						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindowObtainiItem.dismiss();
								popupWindowObtainiItem = null;
							}
						});
						view.findViewById(R.id.get_adventure_bean).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDailyGameItem(ITEM_TYPE_ADVENTURE_BEAN);
							}
						});
						view.findViewById(R.id.get_double_card).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDailyGameItem(ITEM_TYPE_DOUBLE_CARD);
							}
						});
						view.findViewById(R.id.get_contend_count).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getDailyGameItem(ITEM_TYPE_CHALLENGE_BEAN);
							}
						});
					}
				})
				.setOutsideTouchable(false)
				.create();
		// 显示PopupWindow
		popupWindowObtainiItem.showAtLocation(NewUserTaskHomeActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0,0);
	}

	/**
	 * On a reply with "message" it toasts that text and asks msgHandler to close the item popup.
	 * Otherwise it toasts a generic error and leaves the popup open, so another item can be tried.
	 */
	private void getDailyGameItem(final int itemType) {
		TaskUtil.loadingTask(NewUserTaskHomeActivity.this, new TaskDelegator() {
			@Override
			public void processTask() {
				DataLoaderModuleNewUserTask taskNew = new DataLoaderModuleNewUserTask();
				JSONObject jsonObject = taskNew.getDailyGameItems(NewUserTaskHomeActivity.this, "" + itemType);
				if(jsonObject != null && jsonObject.has("message")) {
					try {
						NewUserTaskHomeActivity.this.makeToast(jsonObject.getString("message"));
						// Dismissal goes through msgHandler rather than being called directly, so
						// it runs on the handler's thread.
						msgHandler.sendEmptyMessage(DISMISS_POPWINDOW_OBTAIN_ITEM);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					NewUserTaskHomeActivity.this.makeToast("异常");
				}
			}
		});
	}
}
