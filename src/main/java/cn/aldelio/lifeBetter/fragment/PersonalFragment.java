/*
 * Builds the personal tab: it shows the signed-in user's avatar, nickname and member level, opens
 * the VIP center, invite, settings and about screens, and shows popups for support and for buying
 * VIP. Network loads run inside TaskUtil.loadingTask delegates, which store their results in the
 * fragment's JSONObject fields and post a message code to msgHandler. handleMessage then reads
 * those same fields to fill views or show a popup. So each field must be assigned before its
 * message is sent. For the purchase popup, refreshVIPInfo works out the discounted price from the
 * loaded goods and coupons and attaches the order parameters to the buy button.
 */
package cn.aldelio.lifeBetter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.personal.AboutActivity;
import cn.aldelio.lifeBetter.activity.personal.InviteActivity;
import cn.aldelio.lifeBetter.activity.personal.SettingActivity;
import cn.aldelio.lifeBetter.activity.personal.VIPCenterActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderGetConfig;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderPay;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view lookup goes through mainView, so none of the methods that touch views may run before
 * onCreateView has inflated it.
 */
public class PersonalFragment extends BaseFragment {
    /**
     * Root of the inflated fragment_personal layout, assigned in onCreateView and read by the
     * handler, by checkLimitShow and by every click listener.
     */
    View mainView = null;
    /**
     * Latest non-null sign-in result from loadUserInfo; handleMessage reads headimgurl, nickname
     * and level from it.
     */
    JSONObject dataUserInfo;
    /**
     * Plan list from the upgrade flow, looked up by the keys vip30, vip90, vip180 and vip360 when
     * a plan button is pressed.
     */
    JSONObject dataVIPGoods;
    JSONObject dataCouponPack;
    /**
     * Coupon data from the upgrade flow; refreshVIPInfo requires a couponList array in it.
     */
    JSONObject dataCoupons;
    /**
     * Config loaded under the name "base" when support is tapped; the support popup reads the
     * support_wx image address from it.
     */
    JSONObject dataConfigBase;

    /**
     * The popups are kept in fields so a later message can show a window built in an earlier
     * request, and so their close buttons can dismiss them.
     */
    CommonPopupWindow chargeVIPHolderPopWindow = null;
    CommonPopupWindow suppotPopWindow = null;
    CommonPopupWindow couponPackPopWindow = null;

    /**
     * Message codes posted to msgHandler once a background load has filled the matching field.
     */
    public static final int LOAD_BASE_DATA_OK = 0x01;
    public static final int SHOW_CHARGE_VIP = 0x02;
    public static final int SHOW_SUPPORT = 0x03;
    public static final int SHOW_GET_COUPON = 0x04;
    public static final int LOAD_WX_MP_INVITE_INFO_DATA_OK = 0x05;

    /**
     * Every view update for the background loads happens here: a load only stores data and posts
     * one of the codes above, and each case reads the fields that its load set.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_BASE_DATA_OK:
                    // loadUserInfo posts this code only after assigning a non-null result, so this
                    // check matters only if the field is cleared some other way.
                    if(dataUserInfo != null){
                        try{
                            DisplayTool.loadRoundImage(getActivity(), dataUserInfo.getString("headimgurl"), (ImageView) mainView.findViewById(R.id.headimg));
                            ((TextView)mainView.findViewById(R.id.tv_nickname)).setText(dataUserInfo.getString("nickname"));
                            // Level 0 gets the plain member title; any other level is shown with a
                            // VIP prefix, so level 2 reads "VIP2".
                            if(dataUserInfo.getInt("level") == 0){
                                ((TextView)mainView.findViewById(R.id.vip_title)).setText("普通会员");
                            }else{
                                ((TextView)mainView.findViewById(R.id.vip_title)).setText("VIP" + dataUserInfo.getInt("level"));
                            }
                            break;
                        }catch (JSONException e){
                            // On a missing or mistyped key the views set before the failure keep
                            // their new values, and the rest keep their old ones.
                            e.printStackTrace();
                        }
                    }
                    break;
                case SHOW_SUPPORT:
                    if(dataConfigBase != null){
                        // Rebuilt on each request so the QR image reflects the freshly loaded
                        // config. When the config is null, this is skipped and the check below
                        // shows the window from an earlier load, if one exists.
                        suppotPopWindow = null;
                        suppotPopWindow = new CommonPopupWindow.Builder(getActivity())
                                .setView(R.layout.popup_support)
                                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setAnimationStyle(R.style.popup_window_anim)
                                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                    @Override
                                    public void getChildView(View view, int layoutResId) {
                                        // The listener reads the suppotPopWindow field when it is
                                        // clicked, so it dismisses whichever window the field
                                        // holds at that moment.
                                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                suppotPopWindow.dismiss();
                                            }
                                        });
                                        try{
                                            // The QR image comes from the support_wx entry of the
                                            // config that was just loaded. If that key is missing,
                                            // the popup still opens without the image.
                                            DisplayTool.loadRoundImage(getActivity(), dataConfigBase.getString("support_wx"), (ImageView) view.findViewById(R.id.iv_support_qr));
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setOutsideTouchable(true)
                                .create();
                    }else{
                        makeToast("未获取到数据");
                    }
                    if (suppotPopWindow != null) {
                        suppotPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    break;
                case SHOW_CHARGE_VIP:
                    // This case runs even when the load failed. The null check then shows a popup
                    // built by an earlier successful load, or nothing at all if no load has
                    // succeeded yet.
                    if (chargeVIPHolderPopWindow != null) {
                        chargeVIPHolderPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case SHOW_GET_COUPON:
                    couponPackPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false; the fragment framework attaches the
        // returned view to the container itself.
        mainView = inflater.inflate(R.layout.fragment_personal, container, false);
        // This has to come after the inflation, because checkLimitShow looks up views through
        // mainView.
        checkLimitShow();
        mainView.findViewById(R.id.upgrade_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mainView.findViewById(R.id.vip_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalFragment.this.getActivity(), VIPCenterActivity.class);
                startActivity(intent);
            }
        });
        mainView.findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is fetched on every tap. SHOW_SUPPORT is posted even when the load
                // returns null, so the handler can show the "no data" toast in that case.
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderGetConfig dataLoaderGetConfig = new DataLoaderGetConfig();
                        // Each loader call here casts the host activity to BaseActivity, so this
                        // fragment must be hosted by a BaseActivity.
                        dataConfigBase = dataLoaderGetConfig.getConfig((BaseActivity) getActivity(), "base");
                        msgHandler.sendEmptyMessage(SHOW_SUPPORT);
                    }
                });
            }
        });
        mainView.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalFragment.this.getActivity(), InviteActivity.class);
                startActivity(intent);
            }
        });
        mainView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalFragment.this.getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        mainView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalFragment.this.getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        // Loads the plans and the coupons, builds the purchase popup only if both loads succeed,
        // and then asks the handler to show it.
        mainView.findViewById(R.id.upgrade_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹出购买页面
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderPay dataLoaderPay = new DataLoaderPay();
                        dataVIPGoods = dataLoaderPay.loadGetGoodsVIPList((BaseActivity) getActivity());
                        dataCoupons = dataLoaderPay.loadGetCouponList((BaseActivity) getActivity());
                        // Both results are needed: the plan buttons read dataVIPGoods, and
                        // refreshVIPInfo reads dataCoupons. If either is null, the previously
                        // built popup is kept.
                        if (dataVIPGoods != null && dataCoupons != null) {
                            chargeVIPHolderPopWindow = null;
                            chargeVIPHolderPopWindow = new CommonPopupWindow.Builder(getActivity())
                                    .setView(R.layout.popup_charge_vip)
                                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    .setAnimationStyle(R.style.popup_window_anim)
                                    .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                        @Override
                                        public void getChildView(View view, int layoutResId) {
                                            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    chargeVIPHolderPopWindow.dismiss();
                                                }
                                            });
                                            // When the popup opens, the 360 plan is highlighted
                                            // and priced, so the buy button already carries valid
                                            // parameters before the user picks a plan.
                                            try{
                                                ((Button)view.findViewById(R.id.goods_vip_30)).setBackgroundResource(R.drawable.sale_unselected);
                                                ((Button)view.findViewById(R.id.goods_vip_90)).setBackgroundResource(R.drawable.sale_unselected);
                                                ((Button)view.findViewById(R.id.goods_vip_180)).setBackgroundResource(R.drawable.sale_unselected);
                                                ((Button)view.findViewById(R.id.goods_vip_360)).setBackgroundResource(R.drawable.sale_selected);
                                                JSONObject goods = dataVIPGoods.getJSONObject("vip360");
                                                refreshVIPInfo(view, goods);
                                                // Each plan button gives itself the selected
                                                // background and the other three the unselected one.
                                                // It then calls refreshVIPInfo on the popup root so
                                                // that the price, the coupon rows and the buy tag
                                                // all follow the chosen plan.
                                                view.findViewById(R.id.goods_vip_30).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goods = null;
                                                        try {
                                                            goods = dataVIPGoods.getJSONObject("vip30");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_30)).setBackgroundResource(R.drawable.sale_selected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_90)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_180)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_360)).setBackgroundResource(R.drawable.sale_unselected);
                                                        refreshVIPInfo(view, goods);
                                                    }
                                                });
                                                view.findViewById(R.id.goods_vip_90).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goods = null;
                                                        try {
                                                            goods = dataVIPGoods.getJSONObject("vip90");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_30)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_90)).setBackgroundResource(R.drawable.sale_selected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_180)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_360)).setBackgroundResource(R.drawable.sale_unselected);
                                                        refreshVIPInfo(view, goods);
                                                    }
                                                });
                                                view.findViewById(R.id.goods_vip_180).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goods = null;
                                                        try {
                                                            goods = dataVIPGoods.getJSONObject("vip180");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_30)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_90)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_180)).setBackgroundResource(R.drawable.sale_selected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_360)).setBackgroundResource(R.drawable.sale_unselected);
                                                        refreshVIPInfo(view, goods);
                                                    }
                                                });
                                                view.findViewById(R.id.goods_vip_360).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goods = null;
                                                        try {
                                                            goods = dataVIPGoods.getJSONObject("vip360");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_30)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_90)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_180)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)v.getParent()).findViewById(R.id.goods_vip_360)).setBackgroundResource(R.drawable.sale_selected);
                                                        refreshVIPInfo(view, goods);
                                                    }
                                                });
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setOutsideTouchable(true)
                                    .create();
                        }else{
                            makeToast("未获取到VIP数据");
                        }
                        // This is posted on failure too, in which case the handler shows whatever
                        // popup is already stored.
                        msgHandler.sendEmptyMessage(SHOW_CHARGE_VIP);
                    }
                });
            }
        });

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means changes made in the activities opened from this tab,
        // such as a new VIP level, show up when the user returns.
        loadUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Signs in again through DataLoaderSignIn and hands the result to the handler. A null result
     * leaves the old user info and views untouched.
     */
    public void loadUserInfo() {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                // 加载
                DataLoaderSignIn dataLoaderUser = new DataLoaderSignIn();
                JSONObject result = dataLoaderUser.loadSignIn((BaseActivity) getActivity());
                if (result != null) {
                    dataUserInfo = result;
                    msgHandler.sendEmptyMessage(LOAD_BASE_DATA_OK);
                }
            }
        });
    }

    /**
     * Fills the purchase popup for one plan: its name and base price, the coupon rows that apply,
     * the final price, and the order parameters stored as the buy button's tag. It recomputes
     * everything from the current dataCoupons each time, so calling it again for another plan
     * replaces the previous plan's values.
     */
    private void refreshVIPInfo(View view, JSONObject goods){
        // The shared buy handler does not capture the plan. It reads the parameters from the tag
        // of the button that was clicked, so it always uses the most recent setTag.
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject goods = (JSONObject) v.getTag();
                // The tag lacks goodsID only if something other than refreshVIPInfo set it. In
                // that case the user gets the contact-support toast instead of an order.
                if(goods.has("goodsID")){
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("payType", "alipay");
                            params.put("requestType", "createOrder");
                            try {
                                params.put("goodsID", goods.getString("goodsID"));
                                // The tag stores the joined coupon ids under couponsUID, but the
                                // request sends them as couponUIDs. The key is added only when at
                                // least one coupon applied.
                                if(goods.has("couponsUID"))
                                    params.put("couponUIDs", goods.getString("couponsUID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((BaseActivity)getActivity()).choosePayWay("https://www.pay-server.example/KnowledgeKing/Pay?", params, null);
                        }
                    };
                    // The order request is started off the calling thread, with the fixed payment
                    // type and the createOrder request type.
                    Thread thread = new Thread(payRunnable);
                    thread.start();
                }else {
                    makeToast("获取商品信息失败，请联系客服！");
                }
            }
        };

        // Prices are integers and are shown divided by 100 with integer division. A price of 1999
        // is shown as 19, and the same goes for discounts and the final price.
        try{
            ((TextView)view.findViewById(R.id.goods_name)).setText(goods.getString("goodsName"));
            ((TextView)view.findViewById(R.id.price)).setText("价格：" + goods.getInt("price")/100 + "元");

            // All five coupon rows are hidden before any are filled. Rows left visible by a
            // previously selected plan therefore disappear when the new plan has fewer applicable
            // coupons.
            JSONArray couponList = dataCoupons.getJSONArray("couponList");
            //计算折后价格
            view.findViewById(R.id.coupon_layout_1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_3).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_4).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_5).setVisibility(View.INVISIBLE);
            // The rows are pushed from 5 down to 1, so pop hands out coupon_layout_1 first.
            // Coupons then fill the rows from the top, in the order they are applied.
            Stack<LinearLayout> stackCouponLayout = new Stack<>();
            stackCouponLayout.push((LinearLayout) view.findViewById(R.id.coupon_layout_5));
            stackCouponLayout.push((LinearLayout) view.findViewById(R.id.coupon_layout_4));
            stackCouponLayout.push((LinearLayout) view.findViewById(R.id.coupon_layout_3));
            stackCouponLayout.push((LinearLayout) view.findViewById(R.id.coupon_layout_2));
            stackCouponLayout.push((LinearLayout) view.findViewById(R.id.coupon_layout_1));

            // afterDiscountPrice starts at the base price, and each applied coupon lowers it in
            // turn.
            int entry_price = goods.getInt("price");
            int afterDiscountPrice = entry_price;
            String goodsID = goods.getString("goodsID");
            JSONObject payParams = new JSONObject();
            // payParams becomes the buy button's tag. It always holds goodsID and gains couponsUID
            // only when some coupon applies.
            payParams.put("goodsID", goodsID);
            //优惠券（先筛选再打折）
            if(couponList.length()>0){
                // Coupons that list this goodsID are kept. usableCouponIDSet stops a second coupon
                // with the same couponID from being kept, and useableCouponIDs collects the
                // per-coupon "id" values that are sent with the order.
                JSONArray useableCoupons = new JSONArray();
                HashSet<String> usableCouponIDSet = new HashSet<>();
                HashSet<String> useableCouponIDs = new HashSet<>();
                //筛选
                for(int index=0; index<couponList.length(); index++){
                    // Each coupon object needs couponID, id and a couponInfo holding a goodsID
                    // array. A missing key aborts the whole refresh through the JSONException
                    // catch at the end.
                    JSONObject couponObj = couponList.getJSONObject(index);
                    String couponID = couponObj.getString("couponID");
                    JSONObject couponInfo = couponObj.getJSONObject("couponInfo");
                    JSONArray couponGoodsIDs = couponInfo.getJSONArray("goodsID");
                    // The labeled break leaves the inner scan as soon as a coupon matches, so a
                    // coupon that lists the same goodsID twice is still added only once.
                    find_usable_coupon:{
                        for (int jIndex = 0; jIndex < couponGoodsIDs.length(); jIndex++) {
                            if ((goodsID.equals(couponGoodsIDs.getString(jIndex))) && !(usableCouponIDSet.contains(couponID))) {
                                useableCoupons.put(couponObj);
                                usableCouponIDSet.add(couponID);
                                useableCouponIDs.add(couponObj.getString("id"));
                                break find_usable_coupon;
                            }
                        }
                    }
                }
                //打折
                if (useableCoupons.length() > 0){
                    // 写入要使用的优惠券ID
                    Iterator<String> iterator = useableCouponIDs.iterator();
                    // Calling next() without a check is fine here: every coupon kept above also
                    // added its id to the set, so the set is non-empty. The ids are joined with
                    // "~", so ids a and b become "a~b", in the set's iteration order.
                    StringBuffer stringBuffer = new StringBuffer(iterator.next());
                    while(iterator.hasNext()){
                        stringBuffer.append("~");
                        stringBuffer.append(iterator.next());
                    }
                    payParams.put("couponsUID", stringBuffer.toString());
                    // 计算折扣后的价格
                    JSONObject couponObj;
                    // Percentage coupons (discountType 1) are applied first, and cash coupons in a
                    // second pass. This way a percentage is always taken from the price before any
                    // cash is subtracted.
                    for(int index=0; index<useableCoupons.length(); index++){
                        //先打折扣
                        couponObj = useableCoupons.getJSONObject(index);
                        if(couponObj.getJSONObject("couponInfo").getInt("discountType") == 1){
                            LinearLayout couponLayout = stackCouponLayout.pop();
                            // discountNum is the percentage kept. For a price of 10000 and a
                            // discountNum of 80, disAmount is 20 * 10000 / 100 = 2000, the row
                            // shows "-20元", and the price becomes 8000. A second percentage coupon
                            // works on that reduced 8000.
                            int disAmount = (100 - couponObj.getJSONObject("couponInfo").getInt("discountNum")) * afterDiscountPrice / 100;
                            ((TextView)couponLayout.findViewById(R.id.coupon_name)).setText(couponObj.getJSONObject("couponInfo").getString("couponName"));
                            ((TextView)couponLayout.findViewById(R.id.coupon_discount)).setText("-" + disAmount/100 + "元");
                            couponLayout.setVisibility(View.VISIBLE);
                            afterDiscountPrice = afterDiscountPrice - disAmount;
                        }
                    }
                    for(int index=0; index<useableCoupons.length(); index++){
                        //再减现金
                        couponObj = useableCoupons.getJSONObject(index);
                        if(couponObj.getJSONObject("couponInfo").getInt("discountType") != 1){
                            LinearLayout couponLayout = stackCouponLayout.pop();
                            // For any discountType other than 1, discountNum is an amount taken
                            // off as it is. Continuing the example, 500 lowers 8000 to 7500, so
                            // the final price and the buy label both show 75.
                            int disAmount = couponObj.getJSONObject("couponInfo").getInt("discountNum");
                            ((TextView)couponLayout.findViewById(R.id.coupon_name)).setText(couponObj.getJSONObject("couponInfo").getString("couponName"));
                            ((TextView)couponLayout.findViewById(R.id.coupon_discount)).setText("-" + disAmount/100 + "元");
                            couponLayout.setVisibility(View.VISIBLE);
                            afterDiscountPrice = afterDiscountPrice - disAmount;
                        }
                    }
                }
            }
            ((TextView)view.findViewById(R.id.final_price)).setText("支付：" + afterDiscountPrice/100 + "元");
            ((TextView)view.findViewById(R.id.buy_text)).setText(afterDiscountPrice/100 + "元购买");
            // The tag carries the order parameters to the shared listener. Overwriting it on each
            // refresh makes the buy button follow the latest selected plan.
            view.findViewById(R.id.buy).setTag(payParams);
            view.findViewById(R.id.buy).setOnClickListener(oc);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Each section is shown only while the installed app's version code is below a stored
     * threshold and is hidden otherwise. Both values must parse as integers, or Integer.parseInt
     * throws.
     */
    private void checkLimitShow(){
        // The VIP member and VIP sections share the vip_control_version_code threshold. For
        // example, an installed version of 12 with a stored threshold of 15 shows them, and 15 or
        // higher hides them.
        if(Integer.parseInt(MyUtils.getVersionCode(getActivity())) < Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"))) {
            mainView.findViewById(R.id.layout_vip_member).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
        }else{
            mainView.findViewById(R.id.layout_vip_member).setVisibility(View.GONE);
            mainView.findViewById(R.id.layout_vip).setVisibility(View.GONE);
        }
        int ad_control_version_client = Integer.parseInt(MyUtils.getVersionCode(getActivity()));
        int ad_control_version_server = Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"));

        // The upgrade button has its own threshold, pay_control_version_code, so purchasing can be
        // hidden apart from the VIP sections.
        if(Integer.parseInt(MyUtils.getVersionCode(getActivity())) < Integer.parseInt(MyUtils.getLocalParam("pay_control_version_code"))) {
            mainView.findViewById(R.id.upgrade_vip).setVisibility(View.VISIBLE);
        }else{
            mainView.findViewById(R.id.upgrade_vip).setVisibility(View.GONE);
        }
    }
}
