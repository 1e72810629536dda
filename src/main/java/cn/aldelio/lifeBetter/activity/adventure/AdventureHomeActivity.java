/*
 * Shows the adventure home screen: a list of parent sections with the user's pass and red-packet
 * counts, the remaining prize pool, the user's bean count and a countdown to the next bean. Each
 * onResume calls loadData, which fetches the main info in a background task and hands the JSON to
 * msgHandler. msgHandler derives the totals, rebuilds the flat data array the adapter reads, and
 * starts or clears the bean countdown. The add-bean button opens a popup with its own countdown
 * and ways to get beans: a rewarded video, VIP, or a card exchange. A reward or a successful
 * exchange posts DISMISS_POPWINDOW_OBTAIN_BEAN, which closes the popup and reloads.
 */
package cn.aldelio.lifeBetter.activity.adventure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.personal.VIPCenterActivity;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAdventure;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdventureHomeActivity extends BaseActivity {

	private LinearLayout mLoadingLayout;
	/**
	 * Holds the open obtain-bean popup, or null once it has been closed; the popup's tick and the
	 * dismiss message both read it.
	 */
	CommonPopupWindow popupWindowObtainBean = null;
	
	AdDelegater adDelegater;
	
	MyAdapter adapter;
	
	/**
	 * Seconds left on the page's bean countdown; timeControl shows this value and then decrements
	 * it once per second.
	 */
	public int leftTime = 0;
	/**
	 * True while the page countdown is scheduled; startTimer ignores calls while it is set, so a
	 * running countdown is not restarted.
	 */
	boolean isTimeRun = false; 
	/**
	 * One row per parent section, in the same order as sectionList, rebuilt on each load; both the
	 * adapter and the item click index into it by list position.
	 */
	JSONArray data = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_adventure_activity_main);
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// The full-screen loading overlay consumes taps so the views under it cannot be clicked
		// while it shows.
		mLoadingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// click forbidden
			}
		});
		
		
		ListView listview = (ListView) findViewById(R.id.list);
		
		// The video ad is set up and cached at creation, so it can be shown as soon as the popup's
		// video option is tapped.
		initVideoAD();
		
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClickListener);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdventureHomeActivity.this.finish();
			}
		});
		findViewById(R.id.iv_add_bean).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				obtainBean();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the counts after returning from a child section or
		// the VIP page, and restarts the countdown that onPause stopped.
		super.onResume();
		MobclickAgent.onResume(this);
		loadData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops the page countdown so it does not tick or reload while the screen is hidden.
		stopTimer();
	}
	
	/**
	 * What codes for msgHandler: the first carries the main-info JSON in msg.obj, the second has
	 * no payload.
	 */
	protected final static int LOAD_MAIN_INFO_DONE = 1;
	protected final static int DISMISS_POPWINDOW_OBTAIN_BEAN = 2;
	
	public void initVideoAD() {
		adDelegater = new AdDelegater(AdventureHomeActivity.this, new ADListener() {

			@Override
			public void onSkip() {
				
			}

			@Override
			public void onShow() {
				
			}

			@Override
			public void onError(AdDelegater adDelegater) {
				
			}

			@Override
			public void onComplete() {
				
			}

			@Override
			public void onClose() {
				
			}

			@Override
			public void onClick() {
				
			}

			@Override
			public void onCache() {
				
			}

			@Override
			public void onAdReward() {
				// Only the reward callback acts: it claims the video bean from the server and, if
				// the reply has a message, shows it, stops the countdown and asks msgHandler to
				// close the popup and reload.
				TaskUtil.loadingTask(AdventureHomeActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						JSONObject ret = new DataLoaderModuleAdventure().getVideoBean(AdventureHomeActivity.this);
						if(ret != null && ret.has("message")) {
							try {
								AdventureHomeActivity.this.makeToast(ret.getString("message"));
								stopTimer();
								msgHandler.sendEmptyMessage(DISMISS_POPWINDOW_OBTAIN_BEAN);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AdventureHomeActivity.this.makeToast("异常");
						}
					}
				});
			}
		});
		adDelegater.cacheAd();
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_MAIN_INFO_DONE :
					try {
						JSONObject retData = (JSONObject) msg.obj;
						// The pool is systemAccount minus userTaken, scaled down by 100 for
						// display; for example 50000 − 12345 = 37655 shows as 376.55.
						float retainAmount = (retData.getJSONObject("globalInfo").getInt("systemAccount") - retData.getJSONObject("globalInfo").getInt("userTaken")) / 100.0f;
						
						TextView tv_pool = (TextView) findViewById(R.id.tv_adventure_redpack_pool);
						tv_pool.setText("红包奖池：" + retainAmount + "元");
						
						JSONArray sectionList = retData.getJSONArray("sectionList");
						
						// Every parent section and each of its children counts as one red packet;
						// for example three sections with 4, 5 and 0 children give 3 + 9 = 12, and
						// their totalRedpack values are 5, 6 and 1.
						int totalSectionCount = 0;
						for (int i = 0; i < sectionList.length(); i++) {
							JSONObject section = sectionList.getJSONObject(i);
							JSONArray childList = section.getJSONArray("childList");
							totalSectionCount += 1;
							totalSectionCount+= childList.length();
							section.put("totalRedpack", childList.length() + 1);
						}
						
						TextView tv_bean = (TextView) findViewById(R.id.tv_adventure_bean);
						tv_bean.setText("x " + retData.getString("bean"));
						
						// sectionPassList is a JSON object keyed by section id, so its key count
						// is the number of sections this user has passed, parent and child alike.
						int passedCount = retData.getJSONObject("sectionPassList").length();
						TextView tv_user_passed = (TextView) findViewById(R.id.tv_adventure_user_passed);
						tv_user_passed.setText(passedCount + "/" + totalSectionCount);
						
						TextView tv_user_left = (TextView) findViewById(R.id.tv_adventure_left_redpack);
						tv_user_left.setText("你还有" + (totalSectionCount - passedCount) + "个红包待领取");
						
						JSONObject userPassList = retData.getJSONObject("sectionPassList");
						data = new JSONArray();
						JSONObject sectionPassCount = retData.getJSONObject("globalInfo").getJSONObject("sectionPassCount");
						for(int i = 0; i < sectionList.length(); i++) {
							JSONObject item = new JSONObject();
							
							JSONObject section = sectionList.getJSONObject(i);
							item.put("id", section.getInt("id"));
							item.put("sequence", section.getInt("sequence"));
							item.put("sectionTitle", section.getString("sectionTitle"));
							item.put("redpackMax", section.getInt("redpackMax"));
							item.put("totalRedpack", section.getInt("totalRedpack"));
							// sectionPassCount is keyed by the section id as a string; a section
							// nobody has passed shows "0".
							if(sectionPassCount.has(section.getString("id")))
								item.put("totalPassed", sectionPassCount.getString(section.getString("id")));
							else
								item.put("totalPassed", "0");
							JSONArray childList = section.getJSONArray("childList");
							
							// Counts the children the user has passed plus the parent itself,
							// matching the +1 in totalRedpack; for example 2 of 4 children passed
							// plus the parent gives 3 of 5.
							int userPassedCount = 0;
							for (int j = 0; j < childList.length(); j++) {
								JSONObject child = childList.getJSONObject(j);
								if(userPassList.has(child.getString("id"))) {
									userPassedCount += 1;
								}
							}
							if(userPassList.has(item.getString("id"))) {
								userPassedCount += 1;
							}
							item.put("userPassedCount", userPassedCount);
							data.put(item);
						}
						
						// A positive wait starts the page countdown. Zero or less means the beans
						// are full, so the label is set and no timer runs.
						int beanLeftTime = retData.getInt("beanLeftTime");
						if(beanLeftTime > 0) {
							startTimer(beanLeftTime);
						} else {
							TextView tv_time = (TextView) findViewById(R.id.tv_bean_time);
							tv_time.setText("冒险豆已满");
						}
						
						// data now refers to a new array, which getCount picks up when its length
						// differs from the adapter's copy.
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_POPWINDOW_OBTAIN_BEAN :
					// popupWindowObtainBean must still be non-null here. The close button nulls
					// it, so this message only works while the popup is showing. The bean
					// countdown is stopped so that the reload restarts it from the new value.
					popupWindowObtainBean.dismiss();
					popupWindowObtainBean = null;
					stopTimer();
					loadData();
					break;
				default :
					break;
			}
		}
	};
	
	public void obtainBean() {
		// Each tap builds a fresh popup, whose own timer fields start at their defaults.
		popupWindowObtainBean = null;
		popupWindowObtainBean = new CommonPopupWindow.Builder(this)
				.setView(R.layout.module_adventure_popup_obtain_bean)
				.setWidthAndHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
				.setAnimationStyle(R.style.popup_window_anim)
				.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
					@Override
					public void getChildView(View view, int layoutResId) {
						// The video option is shown only when the installed version code is below
						// the number stored under this local parameter; Integer.parseInt throws
						// NumberFormatException if either value is not numeric.
						if(Integer.parseInt(MyUtils.getVersionCode(AdventureHomeActivity.this)) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
							view.findViewById(R.id.layout_video_bean).setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.layout_video_bean).setVisibility(View.GONE);
						}
						
						// The VIP option follows the same version-code rule, using its own local
						// parameter.
						if(Integer.parseInt(MyUtils.getVersionCode(AdventureHomeActivity.this)) < Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"))) {
							view.findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.layout_vip).setVisibility(View.GONE);
						}
						
						view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Here stopTimer resolves to the popup's own timer, not the page
								// countdown.
								popupWindowObtainBean.dismiss();
								popupWindowObtainBean = null;
								stopTimer();
							}
						});
						view.findViewById(R.id.layout_video_bean).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								adDelegater.showVideoAd();
							}
						});
						view.findViewById(R.id.layout_vip).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent(AdventureHomeActivity.this, VIPCenterActivity.class);
								AdventureHomeActivity.this.startActivity(it);
							}
						});
						view.findViewById(R.id.layout_mcard).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								TaskUtil.loadingTask(AdventureHomeActivity.this, new TaskDelegator() {
									@Override
									public void processTask() {
										 JSONObject ret = new DataLoaderModuleAdventure().mcardExchangeBean(AdventureHomeActivity.this);
										 if(ret != null && ret.has("message")) {
											try {
												AdventureHomeActivity.this.makeToast(ret.getString("message"));
												// The popup is closed and the page reloaded only
												// when the reply message contains this substring;
												// any other message is just shown as a toast.
												if(ret.getString("message").indexOf("成功") >= 0) {
													stopTimer();
													msgHandler.sendEmptyMessage(DISMISS_POPWINDOW_OBTAIN_BEAN);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										 }
									}
								});
							}
						});
						
						// Asks the server how long until the next video bean and how many are left
						// today, then starts the popup's countdown with both values.
						TaskUtil.loadingTask(AdventureHomeActivity.this, new TaskDelegator() {
							@Override
							public void processTask() {
								DataLoaderModuleAdventure loader = new DataLoaderModuleAdventure();
								try {
									JSONObject ret = loader.getTodayVideoBeanLeft(AdventureHomeActivity.this);
									if(ret != null) {
										int videoBeanLeftTime = ret.getInt("videoBeanLeftTime");
										int videoAwardBean = ret.getInt("videoAwardBean");
										startTimer(videoBeanLeftTime, videoAwardBean);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
					
					// These members shadow the activity's fields of the same names, so the popup
					// countdown runs independently of the page countdown.
					int leftTime = 0;
					boolean isTimeRun = false;
					int videoBeanLeft = 0;
					Handler timeHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Message 1 writes the remaining daily count into the popup;
							// startTimer sends it once when the countdown starts.
							if(msg.what == 1) {
								((TextView)popupWindowObtainBean.getContentView().findViewById(R.id.video_bean_left)).setText("今日剩余：" + videoBeanLeft + "次");
							}
						}
					};
					Runnable timeControl = new Runnable() {
						@Override
						public void run() {
							// Once the popup has been closed and its reference cleared (a video reward
							// closes it too), a tick that is still pending does nothing.
							if (isTimeRun && popupWindowObtainBean != null) {
								// Shows the wait and then decrements it each second; at zero the
								// label switches to the ready text and the timer stops without
								// reloading.
								if (leftTime > 0) {
									((TextView) popupWindowObtainBean.getContentView().findViewById(R.id.tv_left_time)).setText(MyDateManager.secondToTime(leftTime) + "后再领取");
									leftTime--;
									timeHandler.postDelayed(timeControl, 1000);
								} else {
									((TextView) popupWindowObtainBean.getContentView().findViewById(R.id.tv_left_time)).setText("现在可领取");
									stopTimer();
								}
							}
						}
					};

					// Only the first call takes effect while the timer runs. The first tick comes
					// one second after the count label is set.
					private void startTimer(int _leftTime, int _videoBeanLeft) {
						if (!isTimeRun) {
							isTimeRun = true;
							videoBeanLeft = _videoBeanLeft;
							timeHandler.sendEmptyMessage(1);
							leftTime = _leftTime; 
							timeHandler.postDelayed(timeControl, 1000);
						}
					}

					private void stopTimer() {
						isTimeRun = false;
						timeHandler.removeCallbacks(timeControl);
					}
				}).setOutsideTouchable(false).create();
		// The popup is centred over the whole window; setOutsideTouchable(false) means a tap
		// outside it does not dismiss it.
		popupWindowObtainBean.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	

	/**
	 * Only the network call runs in the task; the view updates happen in msgHandler's
	 * LOAD_MAIN_INFO_DONE case.
	 */
	public void loadData() {
		TaskUtil.loadingTask(this, new TaskDelegator() {
			@Override
			public void processTask() {
				DataLoaderModuleAdventure dataLoader = new DataLoaderModuleAdventure();
				JSONObject retData = dataLoader.getMainInfo(AdventureHomeActivity.this);
				// A failed request leaves the page as it is; the loader has shown its error toast.
				if (retData == null) {
					return;
				}
				
				Message msg = msgHandler.obtainMessage();
				msg.obj = retData;
				msg.what = LOAD_MAIN_INFO_DONE;
				msgHandler.sendMessage(msg);
			};
		});
	}

	/**
	 * The first tick comes one second later. Starting at 3, the label shows 3, 2 and 1 over three
	 * seconds; the fourth tick finds 0, stops the timer and reloads to pick up the new bean count.
	 */
	public void startTimer(int _leftTime) {
		if (!isTimeRun) {
			isTimeRun = true;
			leftTime = _leftTime; 
			timeHandler.postDelayed(timeControl, 1000);
		}
	}

	/**
	 * Clearing the flag makes a tick that is already running do nothing. removeCallbacks drops the
	 * tick that is still queued.
	 */
	public void stopTimer() {
		isTimeRun = false;
		timeHandler.removeCallbacks(timeControl);
	}
	
	/**
	 * Created while the activity is being constructed, so its runnables run on the thread that
	 * built the activity and can update views.
	 */
	Handler timeHandler = new Handler();
	
	Runnable timeControl = new Runnable() {
		@Override
		public void run() {
			if (isTimeRun) {
				if (leftTime > 0) {
					TextView tv_time = (TextView) findViewById(R.id.tv_bean_time);
					tv_time.setText(MyDateManager.secondToTime(leftTime));
					leftTime--;
					timeHandler.postDelayed(timeControl, 1000);
				} else {
					stopTimer();
					loadData();
				}
			}
		}
	};
	
	public final class ViewHolder {
		public TextView sectionTitle;
		public TextView passedCount;
		public TextView userPassedCount;
		public TextView totalSection;
		public TextView leftRedpackCount;
	}
	
	/**
	 * The row position indexes data directly and the section id and title are passed to the
	 * child-section screen; a JSONException leaves the screen in place.
	 */
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			Intent it = new Intent(AdventureHomeActivity.this, AdventureChildSectionActivity.class);
			try {
				it.putExtra("parentSectionID", data.getJSONObject(position).getString("id"));
				it.putExtra("sectionTitle", data.getJSONObject(position).getString("sectionTitle"));
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	public class MyAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private JSONArray pData;

		public MyAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }

	    /**
	     * The count comes from pData, which is replaced by the current data array when it is null
	     * or when its length differs from data. getView always reads data itself.
	     */
	    public int getCount() {
	    	if(pData == null || pData.length() != data.length()) {
	    		pData = data;
	    		this.notifyDataSetChanged();
	    	}
	    	if(pData != null)
	    		return pData.length(); 
	    	else
	    		return 0;
	    }

	    /**
	     * No item objects or ids are provided; callers read rows from data by position instead.
	     */
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // New rows inflate the cell and cache its text views in a ViewHolder tag, and recycled
	        // rows reuse that holder, so findViewById runs only once per cell.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            
	            convertView = mInflater.inflate(R.layout.module_adventure_cell_parent_section, null);
	            holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_adventure_section_name);
	            holder.passedCount = (TextView) convertView.findViewById(R.id.tv_adventure_passed_count);
	            holder.userPassedCount = (TextView) convertView.findViewById(R.id.tv_adventure_user_passed);
	            holder.totalSection = (TextView) convertView.findViewById(R.id.tv_adventure_total_section);
	            holder.leftRedpackCount= (TextView) convertView.findViewById(R.id.tv_adventure_left_redpack);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        try {
	        	if(data.getJSONObject(position).has("userPassedCount"))
	        		holder.userPassedCount.setText(data.getJSONObject(position).getString("userPassedCount"));
	        	if(data.getJSONObject(position).has("totalRedpack")) {
	        		holder.totalSection.setText(data.getJSONObject(position).getString("totalRedpack"));
	        	}
	        	if(data.getJSONObject(position).has("sectionTitle")) {
		        	holder.sectionTitle.setText(data.getJSONObject(position).getString("sectionTitle"));
	        	}
	        	
	        	// Red packets still to collect in a section are totalRedpack minus
	        	// userPassedCount, for example 5 − 3 = 2. The label is set only when all three
	        	// keys are present.
	        	if(data.getJSONObject(position).has("totalRedpack") && data.getJSONObject(position).has("userPassedCount") && data.getJSONObject(position).has("redpackMax")) {
	        		holder.leftRedpackCount.setText("" + (data.getJSONObject(position).getInt("totalRedpack") - data.getJSONObject(position).getInt("userPassedCount")));
	        	}
	        	if(data.getJSONObject(position).has("totalPassed")) {
	                holder.passedCount.setText(data.getJSONObject(position).getString("totalPassed") + " 人已通关");
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        
	        return convertView;
	    }
	}
	
}
