/*
 * Shows a user's VIP membership state and lets them claim daily VIP perks or open a purchase sheet
 * for VIP plans with coupons applied. Each network call runs on a worker thread, which is handed
 * to startLoading together with the full-screen loading overlay. Results land in the shared JSON
 * fields, and msgHandler is then messaged so the views are updated on the main thread. onCreate
 * wires the buttons, loads the status once and sets the upgrade button's visibility from a stored
 * version threshold. Opening the purchase sheet fetches the goods and coupon lists, builds the
 * popup, and lets refreshVIPInfo redraw it for the chosen plan, tagging the buy button with the
 * order data its listener sends to choosePayWay.
 */
package cn.aldelio.lifeBetter.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderPay;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderVip;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPCenterActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	JSONObject signInResult = null;
	/**
	 * Filled by worker threads: dataVIPGoods holds plans under the keys vip30, vip90, vip180 and
	 * vip360, dataCoupons holds a couponList array, and dataVIPStatus feeds the LOAD_VIP_STATUS_OK
	 * branch of msgHandler.
	 */
	JSONObject dataVIPGoods, dataVIPStatus, dataCoupons;
	/**
	 * Rebuilt on each successful goods load. SHOW_CHARGE_VIP displays whatever instance this
	 * holds, so after a failed load it still points at the previous sheet, or is null if no sheet
	 * was ever built.
	 */
	CommonPopupWindow chargeVIPHolderPopWindow = null;
	private LinearLayout mLoadingLayout;

	public static final int LOAD_VIP_GOODS_OK = 0x01;
	public static final int SHOW_CHARGE_VIP = 0x02;
	public static final int LOAD_VIP_STATUS_OK = 0x03;

	/**
	 * Growth-type codes 1 to 7. They share numeric values with the message codes above, but they
	 * are a separate set that msgHandler does not switch on.
	 */
	public static final int GROWTH_TYPE_INVITE = 0x01;
	public static final int GROWTH_TYPE_DAILY_RACE = 0x02;
	public static final int GROWTH_TYPE_INVITE_PAY = 0x03;
	public static final int GROWTH_TYPE_DAILY_SIGNIN = 0x04;
	public static final int GROWTH_TYPE_DAILY_CONTEND = 0x05;
	public static final int GROWTH_TYPE_INVITE_ACTIVE = 0x06;
	// 到期
	public static final int GROWTH_TYPE_VIP_EXPIRED = 0x07;

	/**
	 * Created during activity construction on the main thread, so the handler is bound to the main
	 * looper. Worker threads post here to touch views, which Android only allows from that thread.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_CHARGE_VIP:
				if (chargeVIPHolderPopWindow != null) {
					chargeVIPHolderPopWindow.showAtLocation(
							getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case LOAD_VIP_STATUS_OK:
				if (dataVIPStatus != null) {
					// Amounts arrive in hundredths of a yuan: a signInBonus of 250 is shown as
					// 2.5元 through float division. Any missing key throws JSONException, which
					// skips every text view after the failing one.
					try {
						((TextView) findViewById(R.id.tv_daily_contend_count))
								.setText("今天还可领取"
										+ dataVIPStatus
												.getString("contendCount")
										+ "次");

						((TextView) findViewById(R.id.tv_daily_double_card))
								.setText("今天还可领取"
										+ dataVIPStatus.getString("doubleCard")
										+ "张");

						((TextView) findViewById(R.id.tv_daily_sign_in_bonus))
								.setText("今天还可领取"
										+ (float) (dataVIPStatus
												.getInt("signInBonus") / 100.0f)
										+ "元");

						// Level 0 means an ordinary member; any other level is shown as VIP
						// followed by its number, so level 2 gives VIP2.
						if (dataVIPStatus.getInt("level") == 0) {
							((TextView) findViewById(R.id.tv_vip_level))
									.setText("普通会员");
						} else {
							((TextView) findViewById(R.id.tv_vip_level))
									.setText("VIP会员：VIP"
											+ dataVIPStatus.getInt("level"));
						}

						// Both times are read as seconds. The difference is truncated to whole
						// days, so 129600 seconds (1.5 days) shows 剩余：1天, and zero or a negative
						// value shows 已到期.
						int remainingSeconds = (dataVIPStatus
								.getInt("levelExpireTime") - dataVIPStatus
								.getInt("serverTime"));
						if (remainingSeconds > 0) {
							((TextView) findViewById(R.id.tv_expire_time))
									.setText("剩余："
											+ (remainingSeconds / 60 / 60 / 24)
											+ "天");
						} else {
							((TextView) findViewById(R.id.tv_expire_time))
									.setText("已到期");
						}

						((TextView) findViewById(R.id.tv_growth))
								.setText(dataVIPStatus.getString("levelGrowth"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_vip_activity);
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// The empty listener makes the overlay clickable, so while a load runs it swallows taps
		// meant for the buttons beneath it.
		mLoadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.upgrade_vip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Fetches the goods list and then the coupon list on the worker thread.
						// The sheet is built only when both are non-null, because refreshVIPInfo
						// reads from both.
						startLoading(new Thread(new Runnable() {
							@Override
							public void run() {
								DataLoaderPay dataLoaderPay = new DataLoaderPay();
								dataVIPGoods = dataLoaderPay
										.loadGetGoodsVIPList(VIPCenterActivity.this);
								dataCoupons = dataLoaderPay
										.loadGetCouponList(VIPCenterActivity.this);

								if (dataVIPGoods != null
										&& dataCoupons != null) {
									chargeVIPHolderPopWindow = null;
									chargeVIPHolderPopWindow = new CommonPopupWindow.Builder(
											VIPCenterActivity.this)
											.setView(R.layout.popup_charge_vip)
											.setWidthAndHeight(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT)
											.setAnimationStyle(
													R.style.popup_window_anim)
											.setViewOnclickListener(
													new CommonPopupWindow.ViewInterface() {
														@Override
														public void getChildView(
																final View view,
																int layoutResId) {
															view.findViewById(
																	R.id.close)
																	.setOnClickListener(
																			new View.OnClickListener() {
																				@Override
																				public void onClick(
																						View v) {
																					chargeVIPHolderPopWindow
																							.dismiss();
																				}
																			});
															try {
																// The sheet opens on the 360 plan, and each goods
																// button below re-renders the same view for its own
																// key. If this first lookup throws, none of the four
																// plan buttons gets a listener, since they are all
																// set inside the same try.
																JSONObject vip360Json = dataVIPGoods
																		.getJSONObject("vip360");
																refreshVIPInfo(
																		view,
																		vip360Json);

																view.findViewById(
																		R.id.goods_vip_30)
																		.setOnClickListener(
																				new View.OnClickListener() {
																					@Override
																					public void onClick(
																							View v) {
																						JSONObject goodsJson = null;
																						try {
																							goodsJson = dataVIPGoods
																									.getJSONObject("vip30");
																						} catch (JSONException e) {
																							e.printStackTrace();
																						}
																						refreshVIPInfo(
																								view,
																								goodsJson);
																					}
																				});

																view.findViewById(
																		R.id.goods_vip_90)
																		.setOnClickListener(
																				new View.OnClickListener() {
																					@Override
																					public void onClick(
																							View v) {
																						JSONObject goodsJson = null;
																						try {
																							goodsJson = dataVIPGoods
																									.getJSONObject("vip90");
																						} catch (JSONException e) {
																							e.printStackTrace();
																						}
																						refreshVIPInfo(
																								view,
																								goodsJson);
																					}
																				});

																view.findViewById(
																		R.id.goods_vip_180)
																		.setOnClickListener(
																				new View.OnClickListener() {
																					@Override
																					public void onClick(
																							View v) {
																						JSONObject goodsJson = null;
																						try {
																							goodsJson = dataVIPGoods
																									.getJSONObject("vip180");
																						} catch (JSONException e) {
																							e.printStackTrace();
																						}
																						refreshVIPInfo(
																								view,
																								goodsJson);
																					}
																				});

																view.findViewById(
																		R.id.goods_vip_360)
																		.setOnClickListener(
																				new View.OnClickListener() {
																					@Override
																					public void onClick(
																							View v) {
																						JSONObject goodsJson = null;
																						try {
																							goodsJson = dataVIPGoods
																									.getJSONObject("vip360");
																						} catch (JSONException e) {
																							e.printStackTrace();
																						}
																						refreshVIPInfo(
																								view,
																								goodsJson);
																					}
																				});
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													})
											.setOutsideTouchable(true).create();
								} else {
									makeToast("未获取到VIP数据");
								}

								// The show message is sent even when loading failed. The handler's
								// null check covers the case where no sheet was ever built.
								loadingOK();
								msgHandler
										.sendEmptyMessage(SHOW_CHARGE_VIP);
							}
						}), mLoadingLayout);
					}
				});

		findViewById(R.id.get_daily_double_card).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoading(new Thread(new Runnable() {
							@Override
							public void run() {
								// Claim, then reload: the claim's message is toasted, then the
								// status is fetched again so the remaining counts refresh. If the
								// response lacks message, the JSONException skips the reload and
								// the screen keeps its old counts. The two buttons below follow
								// the same pattern with their own claim call.
								DataLoaderVip dataLoaderPay = new DataLoaderVip();
								JSONObject jsonObject = dataLoaderPay
										.loadDailyDoubleCard(VIPCenterActivity.this);

								try {
									if (jsonObject != null) {
										makeToast(jsonObject
												.getString("message"));
									}

									// Unlike loadVIPStatus, this assigns even a null result; the
									// handler then skips the redraw.
									dataVIPStatus = dataLoaderPay
											.loadVIPStatus(VIPCenterActivity.this);
									msgHandler.sendEmptyMessage(LOAD_VIP_STATUS_OK);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								loadingOK();
							}
						}), mLoadingLayout);
					}
				});

		findViewById(R.id.get_daily_contend_count).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoading(new Thread(new Runnable() {
							@Override
							public void run() {
								DataLoaderVip dataLoaderPay = new DataLoaderVip();
								JSONObject jsonObject = dataLoaderPay
										.loadDailyContendCount(VIPCenterActivity.this);
								try {
									if (jsonObject != null) {
										makeToast(jsonObject
												.getString("message"));
									}

									dataVIPStatus = dataLoaderPay
											.loadVIPStatus(VIPCenterActivity.this);
									msgHandler.sendEmptyMessage(LOAD_VIP_STATUS_OK);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								loadingOK();
							}
						}), mLoadingLayout);
					}
				});

		findViewById(R.id.get_daily_sign_in_bonus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoading(new Thread(new Runnable() {
							@Override
							public void run() {
								DataLoaderVip dataLoaderPay = new DataLoaderVip();
								JSONObject jsonObject = dataLoaderPay
										.loadDailySignInBonus(VIPCenterActivity.this);
								try {
									if (jsonObject != null) {
										makeToast(jsonObject
												.getString("message"));
									}

									dataVIPStatus = dataLoaderPay
											.loadVIPStatus(VIPCenterActivity.this);
									msgHandler.sendEmptyMessage(LOAD_VIP_STATUS_OK);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								loadingOK();
							}
						}), mLoadingLayout);
					}
				});

		// The status load runs once at start; the claim buttons reload it after each claim.
		loadVIPStatus();
		checkLimitShow();
	}

	/**
	 * Renders one plan into the sheet view: its name, list price, up to five applicable coupon
	 * rows and the price after coupons, all held in hundredths of a yuan and shown as whole yuan.
	 * It also stores goodsID and the joined coupon UIDs as a JSON tag on the buy button, so a
	 * purchase always matches the plan rendered last.
	 */
	private void refreshVIPInfo(View view, JSONObject goods) {
		View.OnClickListener buyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the tag set at the end of refreshVIPInfo. The request is built and
				// choosePayWay is called on a new thread, and couponUIDs is added only when at
				// least one coupon applied.
				final JSONObject goodsTag = (JSONObject) v.getTag();
				if (goodsTag.has("goodsID")) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							HashMap<String, String> requestData = new HashMap<>();

							requestData.put("payType", "alipay");
							requestData.put("requestType", "createOrder");

							try {
								requestData.put("goodsID",
										goodsTag.getString("goodsID"));
								if (goodsTag.has("couponsUID")) {
									requestData.put("couponUIDs",
											goodsTag.getString("couponsUID"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							choosePayWay(
									"http://www.app-host.example/KnowledgeKing/Pay?",
									requestData, null);
						}
					};
					new Thread(runnable).start();
				} else {
					makeToast("获取商品信息失败，请联系客服！");
				}
			}
		};

		// List price uses integer division, so 2990 shows 价格：29元.
		try {
			((TextView) view.findViewById(R.id.goods_name)).setText(goods
					.getString("goodsName"));

			((TextView) view.findViewById(R.id.price)).setText("价格："
					+ (goods.getInt("price") / 100) + "元");

			JSONArray couponList = dataCoupons.getJSONArray("couponList");

			// All five rows are hidden first, so rows left over from a previously rendered plan
			// disappear.
			view.findViewById(R.id.coupon_layout_1).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.coupon_layout_2).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.coupon_layout_3).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.coupon_layout_4).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.coupon_layout_5).setVisibility(View.INVISIBLE);

			// Pushed in reverse so that pop hands out row 1 first, then row 2, filling the rows
			// top to bottom.
			Stack<LinearLayout> freeLayoutStack = new Stack<>();
			freeLayoutStack.push((LinearLayout) view
					.findViewById(R.id.coupon_layout_5));
			freeLayoutStack.push((LinearLayout) view
					.findViewById(R.id.coupon_layout_4));
			freeLayoutStack.push((LinearLayout) view
					.findViewById(R.id.coupon_layout_3));
			freeLayoutStack.push((LinearLayout) view
					.findViewById(R.id.coupon_layout_2));
			freeLayoutStack.push((LinearLayout) view
					.findViewById(R.id.coupon_layout_1));

			int finalPrice = goods.getInt("price");
			// goodsID goes into the tag before coupon matching, so the buy request carries it even
			// when no coupon applies.
			String goodsID = goods.getString("goodsID");

			final JSONObject goodsBriefInfo = new JSONObject();

			goodsBriefInfo.put("goodsID", goodsID);

			if (couponList.length() > 0) {
				JSONArray usefulCouponList = new JSONArray();
				Set<String> usefulCouponIDSet = new HashSet<>();
				Set<String> usefulCouponUIDSet = new HashSet<>();
				// A coupon applies when its couponInfo.goodsID array lists this plan's goodsID.
				// The ID set keeps only the first coupon of each couponID, so two held coupons of
				// one kind give one row; that coupon's own id goes into the UID set.
				for (int i = 0; i < couponList.length(); i++) {
					JSONObject couponObj = couponList.getJSONObject(i);
					String couponID = couponObj.getString("couponID");
					JSONObject couponInfo = couponObj
							.getJSONObject("couponInfo");
					JSONArray useGoodsArray = couponInfo
							.getJSONArray("goodsID");

					for (int j = 0; j < useGoodsArray.length(); j++) {
						if (goodsID.equals(useGoodsArray.getString(j))
								&& !usefulCouponIDSet.contains(couponID)) {
							usefulCouponList.put(couponObj);
							usefulCouponIDSet.add(couponID);
							String couponUID = couponObj.getString("id");
							usefulCouponUIDSet.add(couponUID);

							break;
						}
					}
				}

				if (usefulCouponList.length() > 0) {
					Iterator<String> couponUIDSetIterator = usefulCouponUIDSet
							.iterator();
					// Joins the UIDs with ~, so a, b and c become a~b~c, in HashSet order, which
					// is not fixed. The first next() cannot fail, because a non-empty
					// usefulCouponList means the set has at least one entry.
					StringBuffer couponUIDStrBuffer = new StringBuffer(
							couponUIDSetIterator.next());
					while (couponUIDSetIterator.hasNext()) {
						couponUIDStrBuffer.append("~");
						couponUIDStrBuffer.append(couponUIDSetIterator.next());
					}

					goodsBriefInfo.put("couponsUID",
							couponUIDStrBuffer.toString());

					for (int i = 0; i < usefulCouponList.length(); i++) {
						JSONObject couponObj = usefulCouponList
								.getJSONObject(i);
						JSONObject discount = couponObj
								.getJSONObject("couponInfo");
						// Type 1 is a percentage coupon whose discountNum is the percent kept,
						// applied to the running price. With a price of 3000 and a discountNum of
						// 80, the cut is 20*3000/100 = 600, shown as -6元, leaving 2400. Percentage
						// coupons run first, so each acts on the price already reduced by the one
						// before.
						if (discount.getInt("discountType") == 1) {
							LinearLayout layout = freeLayoutStack.pop();
							int discountValue = (100 - discount
									.getInt("discountNum")) * finalPrice / 100;
							((TextView) layout.findViewById(R.id.coupon_name))
									.setText(couponObj.getJSONObject(
											"couponInfo").getString(
											"couponName"));
							((TextView) layout
									.findViewById(R.id.coupon_discount))
									.setText("-" + discountValue / 100 + "元");
							layout.setVisibility(View.VISIBLE);

							finalPrice = finalPrice - discountValue;
						}
					}

					for (int i = 0; i < usefulCouponList.length(); i++) {
						JSONObject couponObj = usefulCouponList
								.getJSONObject(i);
						JSONObject discount = couponObj
								.getJSONObject("couponInfo");
						// Every other type subtracts discountNum as a fixed amount after all
						// percentage cuts. From 2400, a value of 500 leaves 1900, shown as 支付：19元
						// because the division truncates.
						if (discount.getInt("discountType") != 1) {
							LinearLayout layout = freeLayoutStack.pop();
							int discountValue = discount.getInt("discountNum");
							((TextView) layout.findViewById(R.id.coupon_name))
									.setText(couponObj.getJSONObject(
											"couponInfo").getString(
											"couponName"));
							((TextView) layout
									.findViewById(R.id.coupon_discount))
									.setText("-" + discountValue / 100 + "元");
							layout.setVisibility(View.VISIBLE);

							finalPrice = finalPrice - discountValue;
						}
					}
				}
			}

			((TextView) view.findViewById(R.id.final_price)).setText("支付："
					+ (finalPrice / 100) + "元");

			((TextView) view.findViewById(R.id.buy_text))
					.setText((finalPrice / 100) + "元购买");

			// Replacing the tag on every render keeps the buy listener in step with the plan and
			// coupons currently shown.
			view.findViewById(R.id.buy).setTag(goodsBriefInfo);

			view.findViewById(R.id.buy).setOnClickListener(buyListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only a non-null status replaces dataVIPStatus and triggers a redraw, so a failed load keeps
	 * the previous values on screen.
	 */
	public void loadVIPStatus() {
		startLoading(new Thread(new Runnable() {
			@Override
			public void run() {
				DataLoaderVip dataLoaderVip = new DataLoaderVip();
				JSONObject status = dataLoaderVip.loadVIPStatus(
						VIPCenterActivity.this);
				if (status != null) {
					dataVIPStatus = status;
					msgHandler.sendEmptyMessage(LOAD_VIP_STATUS_OK);
				}
				loadingOK();
			}
		}), mLoadingLayout);
	}

	private void checkLimitShow() {
		Integer.parseInt(MyUtils.getVersionCode(this));
		Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"));

		Integer.parseInt(MyUtils.getVersionCode(this));
		Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"));

		// The upgrade button is shown only when the installed version code is below the stored
		// pay_control_version_code: 12 against 15 shows it, and 15 against 15 hides it. Both
		// values must parse as integers, or parseInt throws NumberFormatException.
		if (Integer.parseInt(MyUtils.getVersionCode(
				this)) < Integer.parseInt(MyUtils.getLocalParam(
				"pay_control_version_code"))) {
			findViewById(R.id.upgrade_vip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.upgrade_vip).setVisibility(View.GONE);
		}
	}
}
