/*
 * Runs the wallet screen: it shows card counts and balance and wires buttons for the record lists,
 * WeChat withdrawal, buying master cards and exchanging cards. Network calls run inside
 * TaskUtil.loadingTask delegators. Each delegator stores its result in a JSONObject field or
 * message and posts a message code to msgHandler, which writes the data into views or shows a
 * popup. onResume reloads the sign-in data every time, so the counts refresh whenever the fragment
 * comes back. The purchase popup is rebuilt from freshly loaded goods and coupon lists, and
 * refreshGoodsInfo prices the chosen item after coupons before passing an order request to the
 * activity's payment chooser. showCpa builds a second popup for a reward task that offers either a
 * download or a reward claim.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.list.ListMoneyRecordActivity;
import cn.aldelio.lifeBetter.activity.list.ListWithdrawalRecordActivity;
import cn.aldelio.lifeBetter.utils.AlertUtil;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderDrawMoney;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAd;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderPay;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;
import com.torderia.utils.PhoneTool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the wallet tab. Its mainView and data fields are shared between the background task
 * delegators that fill them and msgHandler, which reads them back when the matching message code
 * arrives.
 */
public class WalletFragment extends BaseFragment {
    /**
     * Message codes handled by msgHandler. Each delegator sends exactly one of these once its data
     * is ready, and the switch in handleMessage branches on them.
     */
    public final static int LOAD_BASE_DATA_OK=1;
    public final static int LOAD_DRAW_MONEY_ALIPAY_OK=2;
    public final static int LOAD_DRAW_MONEY_WX_OK=3;
    public final static int SHOW_CHARGE_MCARD =4;
    public final static int SHOW_CPA =5;

    /**
     * Popups are kept in fields so that the handler can show them and their own close buttons can
     * dismiss them. Each is replaced with a new instance every time its data is reloaded.
     */
    CommonPopupWindow chargeMCardHolderPopWindow =null;
    CommonPopupWindow popupWindowCpa =null;

    /**
     * Root view inflated in onCreateView. checkLimitShow and the handler look up child views
     * through it, so it must be set before either runs.
     */
    View mainView=null;


    /*
     * 下面是各个界面的网络数据。
     * */
    JSONObject dataUserInfo;
    /**
     * Goods list from the pay loader, read by key "mcard1" or "mcard10" when the user switches
     * between the two purchase options.
     */
    JSONObject dataMCardGoods;
    /**
     * Coupon data whose "couponList" array refreshGoodsInfo matches against the selected goods ID.
     * It must be loaded together with dataMCardGoods before the popup is built.
     */
    JSONObject dataCoupons;
    /**
     * Reward-task response. showCpa only builds a popup when it has a "capDetail" object, and the
     * download and claim listeners read that object again when clicked.
     */
    JSONObject dataCpaTaskInfo;
    JSONObject dataCpaRecord;


    /**
     * Inflates the layout, applies the version-based visibility rules, then attaches one click
     * listener per wallet button. Every button that talks to the server does so through
     * TaskUtil.loadingTask rather than directly in onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView=inflater.inflate(R.layout.fragment_wallet, container, false);

        // Must run after inflation because it toggles buy_mcard through mainView. Integer.parseInt
        // throws NumberFormatException on a non-numeric stored value, which would abort the view
        // creation.
        checkLimitShow();

        //至此设置好了view，并没有传递到下一个子函数中去，暂且用全局的mainView

        mainView.findViewById(R.id.tv_money_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ListMoneyRecordActivity.class);
                startActivity(intent);
            }
        });

        mainView.findViewById(R.id.withdrawal_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ListWithdrawalRecordActivity.class);
                startActivity(intent);
            }
        });
        // WeChat withdrawal. A non-null response is carried to msgHandler in msg.obj under
        // LOAD_DRAW_MONEY_WX_OK. A null response sends nothing, so the screen stays unchanged.
        mainView.findViewById(R.id.withdrawl_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        JSONObject drawMoneyRet= new DataLoaderDrawMoney().loadDrawMoneyWX((BaseActivity)getActivity());
                        // The response travels in the Message itself rather than in a field, so
                        // the handler case casts msg.obj back to a JSONObject.
                        if(drawMoneyRet!=null){
                            Message msg= msgHandler.obtainMessage();
                            msg.obj=drawMoneyRet;
                            msg.what=LOAD_DRAW_MONEY_WX_OK;
                            msgHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });

        // Loads the goods and coupon lists and builds the purchase popup. Showing it is left to
        // the SHOW_CHARGE_MCARD handler case, which also checks that the fragment is still
        // attached.
        mainView.findViewById(R.id.buy_mcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderPay dataLoaderPay=new DataLoaderPay();
                        dataMCardGoods=dataLoaderPay.loadGetGoodsMCardList((BaseActivity)getActivity());
                        dataCoupons=dataLoaderPay.loadGetCouponList((BaseActivity)getActivity());
                        // Both lists are required because refreshGoodsInfo reads dataCoupons as
                        // well as the goods entry. If either is null, the popup is not rebuilt and
                        // a "no goods data" toast is shown.
                        if(dataMCardGoods!=null && dataCoupons!=null){
                            chargeMCardHolderPopWindow=null;
                            chargeMCardHolderPopWindow = new CommonPopupWindow.Builder(getContext())
                                    .setView(R.layout.popup_charge_mcard)
                                    .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                                    //设置弹窗出入动画
                                    .setAnimationStyle(R.style.popup_window_anim)
                                    //设置view的子View的点击事件参数为想设置点击事件View的id
                                    .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                        @Override
                                        public void getChildView(View view, int layoutResId) {
                                            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    chargeMCardHolderPopWindow.dismiss();
                                                }
                                            });
                                            try {
                                                // The popup opens with the ten-card option
                                                // pre-selected, so the buttons start as 10 selected
                                                // and 1 unselected. The same refreshGoodsInfo path
                                                // runs here as on a later tap.
                                                JSONObject goodsMCard10=dataMCardGoods.getJSONObject("mcard10");
                                                refreshGoodsInfo(view,goodsMCard10);
                                                ((Button) (view.findViewById(R.id.goods_mcard_1))).setBackgroundResource(R.drawable.sale_unselected);
                                                ((Button) (view.findViewById(R.id.goods_mcard_10))).setBackgroundResource(R.drawable.sale_selected);

                                                // Switching options reads the entry again from
                                                // dataMCardGoods and re-renders prices and coupons.
                                                // The sibling button is found through v.getParent(),
                                                // which assumes both option buttons share one parent
                                                // layout.
                                                view.findViewById(R.id.goods_mcard_1).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goodsMCard1=null;
                                                        try {
                                                            goodsMCard1=dataMCardGoods.getJSONObject("mcard1");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)(v.getParent())).findViewById(R.id.goods_mcard_1)).setBackgroundResource(R.drawable.sale_selected);
                                                        ((Button)((View)(v.getParent())).findViewById(R.id.goods_mcard_10)).setBackgroundResource(R.drawable.sale_unselected);
                                                        // Re-renders into the popup root captured by
                                                        // getChildView, not into the clicked button's
                                                        // parent, so the price and coupon views are looked
                                                        // up from the whole popup.
                                                        refreshGoodsInfo(view,goodsMCard1);
                                                    }
                                                });

                                                view.findViewById(R.id.goods_mcard_10).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        JSONObject goodsMCard10=null;
                                                        try {
                                                            goodsMCard10=dataMCardGoods.getJSONObject("mcard10");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        ((Button)((View)(v.getParent())).findViewById(R.id.goods_mcard_1)).setBackgroundResource(R.drawable.sale_unselected);
                                                        ((Button)((View)(v.getParent())).findViewById(R.id.goods_mcard_10)).setBackgroundResource(R.drawable.sale_selected);
                                                        refreshGoodsInfo(view,goodsMCard10);
                                                    }
                                                });

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    })
                                    //设置外部是否可点击
                                    .setOutsideTouchable(true)
                                    .create();

                        }else{
                            makeToast("未获取到商品数据");
                        }
                        // Sent whether or not loading succeeded. The handler shows the popup only
                        // when chargeMCardHolderPopWindow is non-null and the fragment is added.
                        msgHandler.sendEmptyMessage(SHOW_CHARGE_MCARD);
                    }
                });
            }
        });



        // Asks the server to exchange master cards for contest attempts and shows the reply's
        // "message" as a toast. A null reply shows nothing.
        mainView.findViewById(R.id.exchange_contend_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        JSONObject ret= new DataLoaderPay().loadMcardExContendCount((BaseActivity)getActivity());
                        if(ret!=null){
                            try {
                                makeToast(ret.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // Same flow as the contest exchange, but for double cards. Only the server's "message"
        // text tells the user the result.
        mainView.findViewById(R.id.exchange_double_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        JSONObject ret= new DataLoaderPay().loadMcardExDoubleCard((BaseActivity)getActivity());
                        if(ret!=null){
                            try {
                                makeToast(ret.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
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

    /**
     * Refreshes card counts and balance on every resume, so values changed elsewhere, such as
     * after a payment or withdrawal screen, appear when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
        if(this.popupWindowCpa!=null && this.popupWindowCpa.isShowing()){
            return;//CPA弹窗正在显示
        }
        if(Integer.parseInt(MyUtils.getVersionCode(getActivity()))<Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))){
            // 暂不显示CPA对话框
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }





    public void initInterface() {
        if(!isAdded()){
            return;
        }
    }

    /**
     * Fetches a reward task and, if it has "capDetail", builds a full-screen popup filled from
     * that object, then posts SHOW_CPA. Without "capDetail" nothing is posted, and any earlier
     * popup stays as it was.
     */
    public void showCpa(){
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                DataLoaderModuleAd dataLoaderModuleAd =new DataLoaderModuleAd();
                dataCpaTaskInfo = dataLoaderModuleAd.getCpaTask((BaseActivity)getActivity());
                // A task without "capDetail" is treated as none available. popupWindowCpa is only
                // replaced when a usable task arrives.
                if(dataCpaTaskInfo!=null && dataCpaTaskInfo.has("capDetail")){
                    popupWindowCpa=null;
                    popupWindowCpa = new CommonPopupWindow.Builder(getContext())
                            .setView(R.layout.module_ad_cpa)
                            .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                            .setAnimationStyle(R.style.popup_window_anim)
                            .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindowCpa.dismiss();
                                        }
                                    });
                                    try {
                                        // Each optional field is checked with has() before it is
                                        // written into the view, so a task lacking a title, info
                                        // or icon leaves that view at its layout default.
                                        JSONObject cpaDetail=dataCpaTaskInfo.getJSONObject("capDetail");
                                        if(cpaDetail.has("title")){
                                            ((TextView)(view.findViewById(com.kwad.sdk.R.id.title))).setText(cpaDetail.getString("title"));
                                        }
                                        if(cpaDetail.has("info")){
                                            ((TextView)(view.findViewById(com.kwad.sdk.R.id.info))).setText(cpaDetail.getString("info"));
                                        }
                                        if(cpaDetail.has("icon")){
                                            // The icon load is posted to msgHandler so that it
                                            // runs on the handler's looper thread rather than
                                            // inside the delegator.
                                            msgHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        DisplayTool.loadRoundImage(getActivity(),cpaDetail.getString("icon"),(ImageView)view.findViewById(R.id.img));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        // Builds one line per non-zero reward. Money is in
                                        // hundredths, so awardMoney 150 appears as 1.5 via float
                                        // division, while the card and contest counts are shown as
                                        // raw integers.
                                        StringBuffer award=new StringBuffer("奖励：");
                                        if(cpaDetail.has("awardMoney") && cpaDetail.getInt("awardMoney")>0){
                                            award.append("\n红包："+(cpaDetail.getInt("awardMoney")/100f)+"元");
                                        }
                                        if(cpaDetail.has("awardMcard") && cpaDetail.getInt("awardMcard")>0){
                                            award.append("\n万能卡 x "+(cpaDetail.getInt("awardMcard")));
                                        }
                                        if(cpaDetail.has("awardDcard") && cpaDetail.getInt("awardDcard")>0){
                                            award.append("\n翻倍卡 x "+(cpaDetail.getInt("awardDcard")));
                                        }
                                        if(cpaDetail.has("awardConetnd") && cpaDetail.getInt("awardConetnd")>0){
                                            award.append("\n争霸赛次数 x "+(cpaDetail.getInt("awardConetnd")));
                                        }
                                        ((TextView)(view.findViewById(R.id.award))).setText(award.toString());
                                        //判断APP是否安装
                                        if(PhoneTool.appIsAvilible(getActivity(),cpaDetail.getString("pkgName"))){
                                            ((TextView)(view.findViewById(R.id.download_text))).setText("领取奖励");
                                            // The app is already installed, so the button claims
                                            // the reward: it sends the task "id" as a string to
                                            // getCpaTaskAward and toasts the server's "message".
                                            view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // "capDetail" is read again from the field at click
                                                        // time, so the click uses whatever task
                                                        // dataCpaTaskInfo holds then.
                                                        final JSONObject jsonObject = dataCpaTaskInfo.getJSONObject("capDetail");
                                                        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                                                            @Override
                                                            public void processTask() {
                                                                try{
                                                                    JSONObject ret=new DataLoaderModuleAd().getCpaTaskAward((BaseActivity)getActivity(),""+jsonObject.getInt("id"));
                                                                    if(ret!=null){
                                                                        makeToast(ret.getString("message"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }else{
                                            ((TextView)(view.findViewById(R.id.download_text))).setText("下载试用");
                                            // The app is not installed, so the button opens the
                                            // task's "url" outside the app. Nothing happens when
                                            // the url is missing.
                                            view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        final JSONObject jsonObject = dataCpaTaskInfo.getJSONObject("capDetail");
                                                        if(jsonObject.has("url")){
                                                            try {
                                                                MyUtils.openWebOut(getActivity(),jsonObject.getString("url"));
                                                                // Reports the task start on a plain worker thread
                                                                // after the browser is opened, passing the task id
                                                                // as a string. No result is read back.
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        DataLoaderModuleAd dataLoaderModuleAd =new DataLoaderModuleAd();
                                                                        try {
                                                                            dataLoaderModuleAd.startCpaTask((BaseActivity)getActivity(),""+jsonObject.getInt("id"));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }).start();

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            //设置外部是否可点击
                            .setOutsideTouchable(true)
                            .create();
                    msgHandler.sendEmptyMessage(SHOW_CPA);
                }
            }
        });
    }

    /**
     * Loads the sign-in record, which carries card counts and balance, into dataUserInfo, then
     * signals LOAD_BASE_DATA_OK. A null response keeps the previous data and sends nothing.
     */
    public void loadUserInfo(){
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                JSONObject ret=new DataLoaderSignIn().loadSignIn((BaseActivity)getActivity());
                if(ret!=null){
                    dataUserInfo=ret;
                    msgHandler.sendEmptyMessage(LOAD_BASE_DATA_OK);
                }
            }
        });
    }
    /**
     * Runs the same sign-in load as loadUserInfo and updates the same field and message, so the
     * views end up identical after either call.
     */
    public void loadCpaRecord(){
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                JSONObject ret=new DataLoaderSignIn().loadSignIn((BaseActivity)getActivity());
                if(ret!=null){
                    dataUserInfo=ret;
                    msgHandler.sendEmptyMessage(LOAD_BASE_DATA_OK);
                }
            }
        });
    }


    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. All view updates and popup showing for the loaders go through this handler.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Server values are in hundredths. contendProgress uses integer division, so 250
                // shows as 2 attempts, while totalMoney uses float division, so 1234 shows as
                // 12.34.
                case LOAD_BASE_DATA_OK:
                    if(dataUserInfo!=null){
                        try {
                            ((TextView)mainView.findViewById(R.id.tv_mcard)).setText("万能卡 X"+dataUserInfo.getInt("masterCard"));
                            ((TextView)mainView.findViewById(R.id.tv_double_card)).setText("双倍卡 X"+dataUserInfo.getInt("doubleCard"));
                            ((TextView)mainView.findViewById(R.id.tv_contend_count)).setText("争霸赛挑战次数 X"+dataUserInfo.getInt("contendProgress")/100);
                            ((TextView)mainView.findViewById(R.id.balance)).setText(dataUserInfo.getInt("totalMoney")/100f+"元");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // Every state shows the same alert with the server's "message". A response without
                // "state" shows nothing.
                case LOAD_DRAW_MONEY_ALIPAY_OK:
                    JSONObject drawMoneyAlipayRet=(JSONObject)msg.obj;
                    if(drawMoneyAlipayRet.has("state")){
                        try {
                            int state=drawMoneyAlipayRet.getInt("state");
                            switch (state){
                                case 1:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyAlipayRet.getString("message"));
                                    break;
                                case 2:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyAlipayRet.getString("message"));
                                    break;
                                case 3:
                                case 4:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyAlipayRet.getString("message"));
                                    break;
                                default:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyAlipayRet.getString("message"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // State 1 is success and reveals the in-page panel with the withdrawal code. All
                // other states show the server's "message" in an alert. A response without "state"
                // is ignored.
                case LOAD_DRAW_MONEY_WX_OK:
                    JSONObject drawMoneyWxRet=(JSONObject)msg.obj;
                    if(drawMoneyWxRet.has("state")){
                        try {
                            int state=drawMoneyWxRet.getInt("state");
                            switch (state){
                                case 1:
                                    //提现成功
                                    mainView.findViewById(R.id.draw_money_success).setVisibility(View.VISIBLE);
                                    ((TextView)mainView.findViewById(R.id.draw_money_code)).setText("您的提现码为："+drawMoneyWxRet.getString("drawMoneyCode"));
                                    // The close listener is set again on each success, replacing
                                    // the earlier one, and hides the panel without clearing the
                                    // code text.
                                    mainView.findViewById(R.id.draw_money_wx_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mainView.findViewById(R.id.draw_money_success).setVisibility(View.GONE);
                                        }
                                    });
                                    break;
                                case 2:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyWxRet.getString("message"));
                                    break;
                                case 3:
                                case 4:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyWxRet.getString("message"));
                                    break;
                                default:
                                    AlertUtil.makeAlert(getActivity(),"提示",drawMoneyWxRet.getString("message"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case SHOW_CHARGE_MCARD:
                    // isAdded guards getActivity, which returns null once the fragment is
                    // detached. A message arriving after detach is therefore dropped instead of
                    // showing a popup.
                    if(chargeMCardHolderPopWindow!=null && isAdded()){
                        chargeMCardHolderPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                case SHOW_CPA:
                    if(popupWindowCpa!=null && isAdded()){
                        popupWindowCpa.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    break;


            }
        }
    };


    /**
     * Fills the popup for one goods entry. It shows the name and price, finds up to five matching
     * coupons, applies percentage coupons before fixed ones, and stores the goods ID and joined
     * coupon UIDs as the buy button's tag.
     */
    private void refreshGoodsInfo(View view, JSONObject goods){
        View.OnClickListener buy_onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the buyRecord set at the end of refreshGoodsInfo, so the click always
                // uses the most recently rendered goods and coupon selection.
                final JSONObject goodsTag=(JSONObject) v.getTag();
                if (!goodsTag.has("goodsID")) {
                    makeToast("获取商品信息失败，请联系客服！");
                    return;
                }

                // Builds the order request off the click thread. The tag's "couponsUID" is sent
                // under the key "couponUIDs", with payType alipay and requestType createOrder.
                Runnable r1= new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String,String> m=new HashMap<String, String>();
                        m.put("payType","alipay");
                        m.put("requestType","createOrder");

                        try {
                            m.put("goodsID",goodsTag.getString("goodsID"));
                            if(goodsTag.has("couponsUID")){
                                m.put("couponUIDs",goodsTag.getString("couponsUID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((BaseActivity)getActivity()).choosePayWay("https://www.shop-host.example/KnowledgeKing/Pay?",m,null);
                    }
                };
                // choosePayWay runs on this new thread, not the main thread.
                new Thread(r1).start();

            }
        };
        try {
            ((TextView)(view.findViewById(R.id.goods_name))).setText(goods.getString("goodsName"));
            ((TextView)(view.findViewById(R.id.price))).setText("价格："+goods.getInt("price")/100+"元");
            // Reads the shared dataCoupons field, so this method relies on the buy_mcard task
            // having loaded it.
            JSONArray couponArray= dataCoupons.getJSONArray("couponList");
            // Hides all five slots first, so slots from a previously selected option don't stay
            // visible after switching.
            view.findViewById(R.id.coupon_layout_1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_3).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_4).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.coupon_layout_5).setVisibility(View.INVISIBLE);
            // Pushed in reverse order so that pop hands out slot 1 first, then 2, and so on. Five
            // slots cap how many accepted coupons can be shown, and a sixth pop on the empty Stack
            // throws EmptyStackException.
            Stack<LinearLayout> coupon_layout_stack=new Stack<LinearLayout>();
            coupon_layout_stack.push(((LinearLayout) view.findViewById(R.id.coupon_layout_5)));
            coupon_layout_stack.push(((LinearLayout) view.findViewById(R.id.coupon_layout_4)));
            coupon_layout_stack.push(((LinearLayout) view.findViewById(R.id.coupon_layout_3)));
            coupon_layout_stack.push(((LinearLayout) view.findViewById(R.id.coupon_layout_2)));
            coupon_layout_stack.push(((LinearLayout) view.findViewById(R.id.coupon_layout_1)));

            // Running price in hundredths. Each shown coupon subtracts its discount from it in
            // order.
            int finalPrice=goods.getInt("price");

            String goodsID=goods.getString("goodsID");
            // The tag always carries goodsID. "couponsUID" is added only when at least one coupon
            // matches.
            JSONObject buyRecord=new JSONObject();
            buyRecord.put("goodsID",goodsID);
            if(couponArray.length()>0){
                JSONArray acceptCoupons=new JSONArray();
                HashSet<String> couponIDs=new HashSet<String>();
                HashSet<String> couponUIDs=new HashSet<String>();
                // A coupon is accepted when its couponInfo "goodsID" array contains this goods ID.
                // The couponIDs set keeps at most one coupon per couponID, so a second copy of the
                // same coupon type is skipped.
                for(int i=0;i<couponArray.length();i++){
                    JSONObject coupon=couponArray.getJSONObject(i);
                    String couponID=coupon.getString("couponID");
                    JSONArray couponGoodsIDs=coupon.getJSONObject("couponInfo").getJSONArray("goodsID");
                    for(int j=0;j<couponGoodsIDs.length();j++){
                        if(goodsID.equals(couponGoodsIDs.getString(j)) && !couponIDs.contains(couponID)){
                            acceptCoupons.put(coupon);
                            couponIDs.add(couponID);
                            couponUIDs.add(coupon.getString("id"));
                            break;
                        }
                    }
                }

                // At least one accepted coupon means couponUIDs is non-empty, because both are
                // filled in the same branch, so the first next() cannot fail.
                if(acceptCoupons.length()>0){
                    //整合可用的优惠券uid
                    Iterator<String> couponUidIter = couponUIDs.iterator();
                    // Joins the UIDs with "~", for example "a" and "b" become "a~b" or "b~a".
                    // HashSet iteration order is not defined.
                    StringBuffer couponIds=new StringBuffer(couponUidIter.next());
                    while(couponUidIter.hasNext()){
                        couponIds.append("~");
                        couponIds.append(couponUidIter.next());
                    }
                    buyRecord.put("couponsUID",couponIds.toString());
                    for(int i=0;i<acceptCoupons.length();i++){
                        JSONObject coupon=acceptCoupons.getJSONObject(i);
                        // discountType 1 is a percentage applied to the running price. With price
                        // 1990 and discountNum 80, the discount is (100-80)*1990/100 = 398, the
                        // row shows -3 after integer division, and the price becomes 1592.
                        if(1==coupon.getJSONObject("couponInfo").getInt("discountType")){
                            LinearLayout currCouponLayout = coupon_layout_stack.pop();
                            // Integer arithmetic truncates here, and the multiplication runs
                            // before the division, so the fraction is taken of the full running
                            // price.
                            int currDiscount=(100-coupon.getJSONObject("couponInfo").getInt("discountNum"))*finalPrice/100;
                            ((TextView)currCouponLayout.findViewById(R.id.coupon_name)).setText(coupon.getJSONObject("couponInfo").getString("couponName"));
                            ((TextView)currCouponLayout.findViewById(R.id.coupon_discount)).setText("-"+currDiscount/100+"元");
                            currCouponLayout.setVisibility(View.VISIBLE);
                            finalPrice=finalPrice-currDiscount;
                        }

                    }

                    // The second pass applies every other type as a fixed amount after all
                    // percentages. With 1592 left and discountNum 500, the row shows -5 and the
                    // price becomes 1092.
                    for(int i=0;i<acceptCoupons.length();i++) {
                        JSONObject coupon=acceptCoupons.getJSONObject(i);
                        if(1!=coupon.getJSONObject("couponInfo").getInt("discountType")) {
                            LinearLayout currCouponLayout = coupon_layout_stack.pop();
                            int currDiscount=coupon.getJSONObject("couponInfo").getInt("discountNum");
                            ((TextView)currCouponLayout.findViewById(R.id.coupon_name)).setText(coupon.getJSONObject("couponInfo").getString("couponName"));
                            ((TextView)currCouponLayout.findViewById(R.id.coupon_discount)).setText("-"+currDiscount/100+"元");
                            currCouponLayout.setVisibility(View.VISIBLE);
                            finalPrice=finalPrice-currDiscount;
                        }
                    }
                }
            }

            ((TextView)(view.findViewById(R.id.final_price))).setText("支付："+finalPrice/100+"元");
            ((TextView)(view.findViewById(R.id.buy_text))).setText(finalPrice/100+"元购买");
            // Tag and listener are set last, so if any JSON read above throws, the buy button
            // keeps the tag and listener from the previous render.
            view.findViewById(R.id.buy).setTag(buyRecord);
            view.findViewById(R.id.buy).setOnClickListener(buy_onClickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //检查各个限制显示
    private void checkLimitShow(){

        int versionCode=Integer.parseInt(MyUtils.getVersionCode(getActivity()));
        int vipControlVersionCode=Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"));
        int versionCode1=Integer.parseInt(MyUtils.getVersionCode(getActivity()));
        int adControlVersionCode=Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"));


        int versionCode2=Integer.parseInt(MyUtils.getVersionCode(getActivity()));
        // versionCode2 and payControlVersionCode decide buy_mcard's visibility. Equal values hide
        // the button, because the test is strictly less-than.
        int payControlVersionCode=Integer.parseInt(MyUtils.getLocalParam("pay_control_version_code"));
        //当前版本低于支付控制版本时才显示充值MCard按钮
        if(versionCode2<payControlVersionCode){
            mainView.findViewById(R.id.buy_mcard).setVisibility(View.VISIBLE);
        }else{
            mainView.findViewById(R.id.buy_mcard).setVisibility(View.GONE);
        }
    }



}
