/*
 * Builds a screen of timed entries: a banner from the first small-card entry, one card per coupon,
 * and a grab window with its own live countdown. Each onResume takes a clock snapshot and starts
 * two worker threads, show and showQiangMian. These threads fetch and parse JSON off the UI
 * thread, then post every view change through mHandler. showLoading builds cards for upcoming or
 * tomorrow's entries and showOngoing builds cards for running ones; each running card ticks as a
 * task on the shared timer, while the grab window ticks on timerQM. onPause cancels both timers,
 * and the next onResume rebuilds the page from fresh data.
 */
package com.garvalor.tp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DateUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.garvalor.renrenqiang.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor finds every view once. After that, views and timing fields are touched only
 * inside runnables posted to mHandler. The worker threads themselves only use mHandler,
 * progressDlgEx, mcontext and the data service.
 */
public class NextFrame extends WindowsBase {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this frame, so
     * everything posted to it runs there; the worker threads and timer tasks rely on that to reach
     * the views.
     */
    private Handler mHandler = new Handler();
    //LayoutInflater：布局填充器
    private LayoutInflater factory;
    /**
     * Shown and closed from show's worker thread, which is why it is built with mHandler.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * Kept for the error messages that show raises from its worker thread.
     */
    Context mcontext;
    /**
     * show always toggles layoutNext_banner and layoutNext_bannerEmpty as a pair, so exactly one
     * of them is visible after a refresh.
     */
    private LinearLayout layoutNext_banner;
    private TextView tvNext_bannerName;
    private LinearLayout layoutNext_bannerTime;
    private TextView tvNext_bannerTime;
    private TextView tvNext_bannerDate;
    private TextView tvNext_bannerNum;
    private LinearLayout layoutNext_bannerNum;
    private LinearLayout layoutNext_bannerEmpty;

    /**
     * Holds the cards appended by showLoading and showOngoing; layoutNext_couponsEmpty is its
     * paired placeholder.
     */
    private LinearLayout layoutNext_coupons;
    private LinearLayout layoutNext_couponsEmpty;

    /**
     * The grab-window frame, filled by showQiangMian; it is hidden when the start time is empty or
     * today's window has already ended.
     */
    private FrameLayout layoutNext_xianShi;     //timer
    private TextView tvNext_xianShi;
    private ImageView ivNext_xianShi;
    /**
     * Marker that is visible only when the grab window is for tomorrow (istoday 2).
     */
    private ImageView ivNext_xianShiTom;
	 /**
	  * Full date-time pattern; showQiangMian builds its own local formatter with the same pattern.
	  */
	 SimpleDateFormat sdf;
	 /**
	  * Time-of-day pattern. Parsing a bare HH:mm:ss puts the result on the epoch day, so every
	  * comparison made with it in show compares clock times only.
	  */
	 SimpleDateFormat dfsfm;
    /**
     * Set to the full current time in onResume, then replaced in show by a time-of-day-only Date
     * parsed from timeNowSFM. The coupon countdowns take their day part from it, which keeps them
     * on the same epoch day as their end times.
     */
    private Date dateNow;
    private Date dateNowSFM;
    private String timeNow;
    /**
     * Clock snapshot taken in onResume; show classifies every entry against this snapshot, not
     * against the moment the response arrives.
     */
    private String timeNowSFM;  //HH:mm:ss
    /**
     * Remaining whole seconds of the grab window, set when it is running.
     */
    private int second;
    /**
     * One Timer shared by all running coupon cards of a refresh; null means the next running card
     * must create it.
     */
    private Timer timer;
    /**
     * Runs the grab-window countdown alone; showQiangTime replaces it on each call.
     */
    private Timer timerQM;
    private int secondsLen;

    /**
     * Results of activities started from this frame are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}


    /**
     * The views are looked up only after addView, because findViewById searches this view's
     * children and finds nothing before the layout is attached.
     */
    public NextFrame(Context context) {
        super(context);
        //LayoutInflater的作用：对于一个没有被载入或者想要动态载入的界面，都需要LayoutInflater.inflate()来载入
        factory = LayoutInflater.from(context);
        // Given mHandler so show can open and close the dialog from its worker thread.
        progressDlgEx = new ProgressDialogEx(context, mHandler);
        mcontext = context;
        // Inflated without a parent, so the layout's own root parameters are dropped; addView
        // supplies MATCH_PARENT in both directions to fill the frame.
        LinearLayout localView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.frame_next, null);
        addView(localView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //以下是各控制层赋值
        //banner
        layoutNext_banner = (LinearLayout) findViewById(R.id.layoutNext_banner);
        tvNext_bannerName = (TextView) findViewById(R.id.tvNext_bannerName);
        layoutNext_bannerTime = (LinearLayout) findViewById(R.id.layoutNext_bannerTime);
        tvNext_bannerTime = (TextView) findViewById(R.id.tvNext_bannerTime);
        tvNext_bannerDate = (TextView) findViewById(R.id.tvNext_bannerDate);
        tvNext_bannerNum = (TextView) findViewById(R.id.tvNext_bannerNum);
        layoutNext_bannerNum = (LinearLayout) findViewById(R.id.layoutNext_bannerNum);
        layoutNext_bannerEmpty = (LinearLayout) findViewById(R.id.layoutNext_bannerEmpty);

        layoutNext_coupons = (LinearLayout) findViewById(R.id.layoutNext_coupons);
        layoutNext_couponsEmpty = (LinearLayout) findViewById(R.id.layoutNext_couponsEmpty);

        layoutNext_xianShi = (FrameLayout) findViewById(R.id.layoutNext_xianShi);
        tvNext_xianShi = (TextView) findViewById(R.id.tvNext_xianShi);
        ivNext_xianShi = (ImageView) findViewById(R.id.ivNext_xianShi);
        ivNext_xianShiTom = (ImageView) findViewById(R.id.ivNext_xianShiTom);

		// Both patterns are fixed: server times are read as "yyyy-MM-dd HH:mm:ss" or as the bare
		// "HH:mm:ss" part.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dfsfm = new SimpleDateFormat("HH:mm:ss");
		DateFormat.getTimeInstance();
    }

    /**
     * The time snapshot is taken before either thread starts, so both classifications use the
     * resume time. The two threads run independently, and their UI updates may land in either
     * order.
     */
    @Override
    public void onResume() {
        super.onResume();
        // show overwrites this full date with a time-only one before any countdown reads it.
        dateNow = new Date();  //当前时间
        timeNowSFM = dfsfm.format(new Date());
        // Refreshes the banner and coupon cards; it also resets the shared coupon timer when the
        // list is non-empty.
        show();
        // Refreshes the grab window, which runs independently of show.
        showQiangMian();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdowns stop while the page is left; onResume reloads the page and starts them
        // again.
        if (timer != null) {
            timer.cancel();
        }
        if (timerQM != null) {
            timerQM.cancel();
        }
    }

    /**
     * 显示抢免信息
     */
    private void showQiangMian() {
        // Network and JSON work stays on this thread; only the decision about what to display is
        // posted to mHandler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsobj = BaseDataService.receiveCouponListTwo();
                    //通用返回信息（服务器接口返回）
                    JSONObject resObj = jsobj.getJSONObject("results");
                    // resMap must carry istoday, startTime and endTime; a missing key fails at the
                    // toString calls below.
                    Map resMap = JsonUtils.parseJson(resObj);

                    // A value that is not an integer throws NumberFormatException here, which
                    // neither catch below handles.
                    int istoday = new Integer(resMap.get("istoday").toString());
                    final String startTime = resMap.get("startTime").toString();
                    final String endTime = resMap.get("endTime").toString();

                    // All view changes happen on the Handler's thread; this thread only reads the
                    // response.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            //没抢免为空，就隐藏
                            if (!startTime.equals("")) {// 非空
                                layoutNext_xianShi.setVisibility(View.VISIBLE);
                                // The current time is formatted and parsed back, which drops its
                                // milliseconds, so nowtime is whole seconds like the server times.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String rtimeNow = sdf.format(new Date());
                                Date sttime;
                                try {
                                    sttime = sdf.parse(startTime);
                                    final Date entime = sdf.parse(endTime);
                                    final Date nowtime = sdf.parse(rtimeNow);

                                    // For a value in yyyy-MM-dd HH:mm:ss form, index 11 is the
                                    // first hour digit, so the label keeps only HH:mm:ss.
                                    final String startTimestr = startTime.substring(11, startTime.length());
                                    final String endTimestr = endTime.substring(11, endTime.length());
                                    // istoday 1 means today's window, 2 tomorrow's; any other
                                    // value leaves the frame visible with its previous image and
                                    // text.
                                    if (istoday == 1) {
                                        ivNext_xianShiTom.setVisibility(View.GONE);
                                        //当前时间小于开始时间
                                        if (nowtime.getTime() <= sttime.getTime()) {
                                            ivNext_xianShi.setImageResource(R.drawable.home_26);
                                            tvNext_xianShi.setText(startTimestr + "--" + endTimestr);
                                        }
                                        //当前时间大于开始时间，小于结束时间
                                        else if (sttime.getTime() <= nowtime.getTime() && nowtime.getTime() <= entime.getTime()) {
                                            ivNext_xianShi.setImageResource(R.drawable.home_25);
                                            // For example, an end of 10:30:00 with now 10:28:15
                                            // gives 105 seconds.
                                            second = (int) ((entime.getTime() - nowtime.getTime()) / 1000);
                                            // The countdown measures against entime's full date,
                                            // so it runs on the real calendar day, unlike the
                                            // coupon countdowns.
                                            showQiangTime(entime, nowtime);
                                        } else {
                                            // The window has ended, so the whole frame is hidden.
                                            layoutNext_xianShi.setVisibility(View.GONE);
                                        }
                                    }
                                    if (istoday == 2) {
                                        // Tomorrow's window never counts down; it shows the
                                        // marker, the upcoming image and the time range.
                                        ivNext_xianShiTom.setVisibility(View.VISIBLE);
                                        ivNext_xianShi.setImageResource(R.drawable.home_26);
                                        tvNext_xianShi.setText(startTimestr + "--" + endTimestr);
                                    }

                                } catch (ParseException e) {
                                    // A time that fails to parse leaves the frame visible with
                                    // whatever it showed before.
                                    e.printStackTrace();
                                }

                            } else {
                                layoutNext_xianShi.setVisibility(View.GONE);
                            }

                        }
                    });

                } catch (NetConnectionException e) {
                    // On a network or JSON failure the grab window keeps its earlier state and no
                    // message is shown.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void show() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //(忙等待)
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsobj = BaseDataService.activityList();
                    //获取信息成功
                    if (jsobj.getInt("code") == 100) {
                        //通用返回信息（服务器接口返回）
                        JSONObject resObj = jsobj.getJSONObject("results");
                        JSONArray dataObj = resObj.getJSONArray("couponArray");

                        // Each element becomes a Map keyed by the server's field names; both lists
                        // must be built before posting, because the runnable reads them.
                        final List list = JsonUtils.parseJsonArray(dataObj);

                        JSONArray dataObj1 = resObj.getJSONArray("smallCardArray");
                        final List list1 = JsonUtils.parseJsonArray(dataObj1);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first entry of smallCardArray feeds the banner; any
                                // further entries are ignored.
                                if (list1.size() == 0) {
                                    layoutNext_banner.setVisibility(View.GONE);
                                    layoutNext_bannerEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    layoutNext_banner.setVisibility(View.VISIBLE);
                                    layoutNext_bannerEmpty.setVisibility(View.GONE);
                                    // Here startTime and endTime must be bare HH:mm:ss, since they
                                    // are parsed with dfsfm.
                                    Map mapS = (Map) list1.get(0);
                                    String startTime = mapS.get("startTime").toString();
                                    String endTime = mapS.get("endTime").toString();
                                    int istoday = new Integer(mapS.get("istoday").toString());
                                    // price is a double, so the labels print it with a decimal
                                    // point, for example "5.0".
                                    double price = new Double(mapS.get("price").toString());

                                    Date sttime;
                                    try {
                                        sttime = dfsfm.parse(startTime);
                                        Date entime = dfsfm.parse(endTime);
                                        // Re-parsing the snapshot puts now on the same epoch day
                                        // as sttime and entime, so getTime comparisons compare
                                        // clock times.
                                        dateNow = dfsfm.parse(timeNowSFM);

                                        //今日V特：
                                        if (istoday == 1) {

                                            tvNext_bannerDate.setText("今日：");
                                            //开始时间大于当前时间,有V特方可显示
                                            if (sttime.getTime() > dateNow.getTime() && price > 0) {
                                                tvNext_bannerName.setText("下一场V特派送时间");
                                                tvNext_bannerDate.setVisibility(View.VISIBLE);
                                                tvNext_bannerTime.setText(startTime + "-" + endTime);
                                                tvNext_bannerNum.setText("将要送出" + price + "V特");
                                            }
                                            // Example: start 10:00:00, end 11:00:00, snapshot
                                            // 10:15:00 and price 5 give the running texts with
                                            // "5.0". A negative price matches neither inner
                                            // branch.
                                            if (sttime.getTime() <= dateNow.getTime() && entime.getTime() > dateNow.getTime()) {
                                                if (price > 0)//V特进行时
                                                {
                                                    tvNext_bannerName.setText(startTime + "-" + endTime);
                                                    tvNext_bannerDate.setVisibility(View.GONE);
                                                    tvNext_bannerTime.setText("V特派送进行中..");
                                                    tvNext_bannerNum.setText("派送仅剩" + price + "V特");
                                                }
                                                if (price == 0)//V特已派送完
                                                {
                                                    tvNext_bannerName.setText(startTime + "-" + endTime);
                                                    tvNext_bannerDate.setVisibility(View.GONE);
                                                    tvNext_bannerTime.setText("V特已派送完，剩余0V特");
                                                    tvNext_bannerNum.setText("");
                                                }
                                            }
                                            //当前时间已经超过活动时间
                                            if (entime.getTime() <= dateNow.getTime()) {
                                                layoutNext_banner.setVisibility(View.GONE);
                                                layoutNext_bannerEmpty.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        //明日V特:
                                        if (istoday == 2) {
                                            tvNext_bannerName.setText("下一场V特派送时间");
                                            tvNext_bannerDate.setVisibility(View.VISIBLE);
                                            tvNext_bannerDate.setText("明日：");
                                            tvNext_bannerTime.setText(startTime + "-" + endTime);
                                            tvNext_bannerNum.setText("将要送出" + price + "V特");
                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Cards are built directly on the UI thread inside this posted
                                // runnable, because showLoading and showOngoing add views.
                                if (list.size() == 0) {
                                    layoutNext_coupons.setVisibility(View.GONE);
                                    layoutNext_couponsEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    layoutNext_coupons.setVisibility(View.VISIBLE);
                                    layoutNext_couponsEmpty.setVisibility(View.GONE);
                                    // Cards are rebuilt from scratch on each refresh. Without
                                    // clearing first, every onResume would append a duplicate set.
                                    // The old cards' countdowns end with them.
                                    layoutNext_coupons.removeAllViews();
                                    // A cancelled Timer rejects new tasks, and onPause cancels
                                    // without clearing the field. Setting it to null here lets the
                                    // first running card of this refresh create a fresh one.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    // Every entry needs startTime, endTime, instruction, leftNum,
                                    // istoday and category; a missing key fails at its toString
                                    // call.
                                    for (int j = 0; j < list.size(); j++) {
                                        Map map = (Map) list.get(j);
                                        String startTime = map.get("startTime").toString();
                                        String endTime = map.get("endTime").toString();
                                        String instruction = map.get("instruction").toString();
                                        String leftNum = map.get("leftNum").toString();
                                        // Entries with an istoday other than 1 or 2 produce no
                                        // card.
                                        int istoday = new Integer(map.get("istoday").toString());
                                        int category = new Integer(map.get("category").toString());
                                        Date sttime;
                                        //今日V特：
                                        if (istoday == 1) {
                                            try {

                                                sttime = dfsfm.parse(startTime);
                                                Date entime = dfsfm.parse(endTime);
                                                dateNow = dfsfm.parse(timeNowSFM);
                                                String tttime;
                                                // Each entry lands in one of three cases against the
                                                // snapshot: start after now is upcoming, start at or
                                                // before now with end after now is running, and end
                                                // at or before now is ended. For example, with a
                                                // snapshot of 12:00:00, a coupon from 12:00:00 to
                                                // 12:30:00 counts as running.
                                                if (sttime.getTime() > dateNow.getTime()) {
                                                    tttime = startTime + "-" + endTime;
                                                    showLoading(category, tttime, instruction, istoday, leftNum);
                                                }
                                                if (sttime.getTime() <= dateNow.getTime() && entime.getTime() > dateNow.getTime()) {
                                                    showOngoing(category, entime, instruction, leftNum);
                                                }

                                                if (sttime.getTime() <= dateNow.getTime() && entime.getTime() <= dateNow.getTime()) {
                                                    // 已结束的券不显示
                                                }

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        //明日V特:
                                        if (istoday == 2) {
                                            // Tomorrow's coupons skip the time check and always
                                            // get an upcoming card with the marker.
                                            String tttime = startTime + "-" + endTime;
                                            showLoading(category, tttime, instruction, istoday, leftNum);
                                        }

                                    }
                                    // All of today's coupons ended and none is for tomorrow: the
                                    // empty placeholder shows, as for an empty list.
                                    if (layoutNext_coupons.getChildCount() == 0) {
                                        layoutNext_coupons.setVisibility(View.GONE);
                                        layoutNext_couponsEmpty.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                    //获取信息失败
                    else {
                        // The popup is posted through mHandler, because this code runs on the
                        // worker thread.
                        DialogUtils.showPopMsgInHandleThread(mcontext,
                                mHandler, "获取信息失败，请稍后重试..");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    // Network and JSON failures report the same retry message, after logging.
                    Data.getInstance().showTishiText(mcontext, "获取信息失败，请稍后重试..");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Data.getInstance().showTishiText(mcontext, "获取信息失败，请稍后重试..");
                } finally {
                    progressDlgEx.closeHandleThread();
                }

            }
        }).start();
    }

    /**
     * Appends one card for an upcoming coupon and fills its time range, description and remaining
     * count. Categories 1 to 4 choose the name and three drawables; any other category keeps the
     * layout's defaults.
     */
    private void showLoading(int category, final String tttime, String instruction, final int istoday, final String leftNum) {
        //loading_view
        LinearLayout loading_view = (LinearLayout) factory.inflate(R.layout.rrq_next_view_loading, null);
        // The card is attached before being filled; its fields are looked up inside the card, so
        // identical ids in sibling cards do not clash.
        layoutNext_coupons.addView(loading_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout layoutNextViewL_img1 = (LinearLayout) loading_view.findViewById(R.id.layoutNextViewL_img1);
        ImageView ivNextViewL_tomorrow = (ImageView) loading_view.findViewById(R.id.ivNextViewL_tomorrow);
        TextView tvNextViewL_name = (TextView) loading_view.findViewById(R.id.tvNextViewL_name);
        TextView tvNextViewL_time = (TextView) loading_view.findViewById(R.id.tvNextViewL_time);
        ImageView ivNextViewL_img2 = (ImageView) loading_view.findViewById(R.id.ivNextViewL_img2);
        TextView tvNextViewL_introduce = (TextView) loading_view.findViewById(R.id.tvNextViewL_introduce);
        LinearLayout layoutNextViewL_img3 = (LinearLayout) loading_view.findViewById(R.id.layoutNextViewL_img3);
        TextView tvNextViewL_leftNum = (TextView) loading_view.findViewById(R.id.tvNextViewL_leftNum);
        tvNextViewL_time.setText(tttime);
        tvNextViewL_introduce.setText(instruction);
        // The remaining count is shown as the server sent it, followed by a unit suffix.
        tvNextViewL_leftNum.setText(leftNum + "张");

        if (category == 1) {
            String couponName = "服装";
            tvNextViewL_name.setText(couponName);
            layoutNextViewL_img1.setBackgroundResource(R.drawable.coupon_11);
            ivNextViewL_img2.setImageResource(R.drawable.coupon_12);
            layoutNextViewL_img3.setBackgroundResource(R.drawable.coupon_13);
        }
        if (category == 2) {
            String couponName = "餐饮";
            tvNextViewL_name.setText(couponName);
            layoutNextViewL_img1.setBackgroundResource(R.drawable.coupon_21);
            ivNextViewL_img2.setImageResource(R.drawable.coupon_22);
            layoutNextViewL_img3.setBackgroundResource(R.drawable.coupon_23);
        }
        if (category == 3) {
            String couponName = "家居";
            tvNextViewL_name.setText(couponName);
            layoutNextViewL_img1.setBackgroundResource(R.drawable.coupon_31);
            ivNextViewL_img2.setImageResource(R.drawable.coupon_32);
            layoutNextViewL_img3.setBackgroundResource(R.drawable.coupon_33);
        }
        if (category == 4) {
            String couponName = "出行";
            tvNextViewL_name.setText(couponName);
            layoutNextViewL_img1.setBackgroundResource(R.drawable.coupon_41);
            ivNextViewL_img2.setImageResource(R.drawable.coupon_42);
            layoutNextViewL_img3.setBackgroundResource(R.drawable.coupon_43);
        }
        // The tomorrow marker follows istoday; values other than 1 or 2 leave the layout's own
        // visibility.
        if (istoday == 1) {
            ivNextViewL_tomorrow.setVisibility(View.GONE);
        }
        if (istoday == 2) {
            ivNextViewL_tomorrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends one card for a running coupon and starts its countdown. The label is first written
     * by the timer task roughly 50 ms after the card appears.
     */
    private void showOngoing(int category, final Date entime, String instruction, String leftNum) {
        //ongoing_view
        LinearLayout ongoing_view = (LinearLayout) factory.inflate(R.layout.rrq_next_view_ongoing, null);
        layoutNext_coupons.addView(ongoing_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout layoutNextViewO_img1 = (LinearLayout) ongoing_view.findViewById(R.id.layoutNextViewO_img1);
        TextView tvNextViewO_name = (TextView) ongoing_view.findViewById(R.id.tvNextViewO_name);
        final TextView tvNextViewO_time = (TextView) ongoing_view.findViewById(R.id.tvNextViewO_time);
        ImageView ivNextViewO_img2 = (ImageView) ongoing_view.findViewById(R.id.ivNextViewO_img2);
        TextView tvNextViewO_introduce = (TextView) ongoing_view.findViewById(R.id.tvNextViewO_introduce);
        LinearLayout layoutNextViewO_img3 = (LinearLayout) ongoing_view.findViewById(R.id.layoutNextViewO_img3);
        TextView tvNextViewO_leftNum = (TextView) ongoing_view.findViewById(R.id.tvNextViewO_leftNum);

        tvNextViewO_introduce.setText(instruction);
        tvNextViewO_leftNum.setText(leftNum + "张");

        if (category == 1) {
            String couponName = "服装";
            tvNextViewO_name.setText(couponName);
            layoutNextViewO_img1.setBackgroundResource(R.drawable.coupon_11);
            ivNextViewO_img2.setImageResource(R.drawable.coupon_12);
            layoutNextViewO_img3.setBackgroundResource(R.drawable.coupon_13);
        }
        if (category == 2) {
            String couponName = "餐饮";
            tvNextViewO_name.setText(couponName);
            layoutNextViewO_img1.setBackgroundResource(R.drawable.coupon_21);
            ivNextViewO_img2.setImageResource(R.drawable.coupon_22);
            layoutNextViewO_img3.setBackgroundResource(R.drawable.coupon_23);
        }
        if (category == 3) {
            String couponName = "家居";
            tvNextViewO_name.setText(couponName);
            layoutNextViewO_img1.setBackgroundResource(R.drawable.coupon_31);
            ivNextViewO_img2.setImageResource(R.drawable.coupon_32);
            layoutNextViewO_img3.setBackgroundResource(R.drawable.coupon_33);
        }
        if (category == 4) {
            String couponName = "出行";
            tvNextViewO_name.setText(couponName);
            layoutNextViewO_img1.setBackgroundResource(R.drawable.coupon_41);
            ivNextViewO_img2.setImageResource(R.drawable.coupon_42);
            layoutNextViewO_img3.setBackgroundResource(R.drawable.coupon_43);
        }
        //第一次启动执行
        if (timer == null) {
            timer = new Timer();
            // java.util.Timer runs tasks on its own background thread, so each tick only posts the
            // label update to mHandler.
            TimerTask task = new TimerTask() {
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The day comes from dateNow, which show has reduced to the epoch day,
                            // and the clock comes from the current time. The result lines up with
                            // entime, which was parsed with the same time-only format.
                            String strDate = DateUtils.formatDateToStr(dateNow, "yyyy-MM-dd");
                            String strTime = DateUtils.formatDateToStr(new Date(), "HH:mm:ss.SSSS");
                            Date date1 = DateUtils.parseStrToDate(strDate + " " + strTime, "yyyy-MM-dd HH:mm:ss.SSSS");
                            // For example, an end of 14:00:00 with the clock at 13:58:30.250
                            // leaves 89750 ms, shown as "00:01:29.750".
                            long secondsLen = (entime.getTime() - date1.getTime());
                            // When the end is reached this card's countdown stops and the label
                            // keeps its last value. It does not switch to the ended state until
                            // the next onResume.
                            if (secondsLen <= 0) {
                                cancel();
                            } else {
                                tvNextViewO_time.setText(secToTimeMill(secondsLen));
                            }
                        }
                    });
                }
            };
            // Starts after 50 ms and repeats every 50 ms, so the millisecond part of the label
            // visibly changes.
            timer.schedule(task, 50, 50);
        }
        //不是第一次启动
        else {
            // Another running card of the same refresh: its countdown joins the running timer, so
            // every card counts down.
            TimerTask task = new TimerTask() {
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String strDate = DateUtils.formatDateToStr(dateNow, "yyyy-MM-dd");
                            String strTime = DateUtils.formatDateToStr(new Date(), "HH:mm:ss.SSSS");
                            Date date1 = DateUtils.parseStrToDate(strDate + " " + strTime, "yyyy-MM-dd HH:mm:ss.SSSS");
                            long secondsLen = (entime.getTime() - date1.getTime());
                            if (secondsLen <= 0) {
                                // This cancel() belongs to the enclosing TimerTask, so only this
                                // card's task stops and the other cards keep ticking.
                                cancel();
                            } else {
                                tvNextViewO_time.setText(secToTimeMill(secondsLen));
                            }
                        }
                    });
                }
            };
            timer.schedule(task, 50, 50);
        }

    }

    /**
     * Converts whole seconds to HH:mm:ss. Zero or negative input gives "00:00:00", and 100 hours
     * or more is capped at "99:59:59". For example, 125 gives "00:02:05" and 3725 gives
     * "01:02:05".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(0) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // From 60 minutes up, the hours are split out and the seconds are recomputed from
                // the total. For 3725: minutes 62, hours 1, minutes 2, seconds 3725 - 3600 - 120 =
                // 5.
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Same layout as secToTime, with a three-digit millisecond suffix. Under one whole second, and
     * at the 99-hour cap, the result carries no suffix. For example, 3725040 gives "01:02:05.040".
     */
    public static String secToTimeMill(long _time) {
        //毫秒
        int mill = (int) (_time % 1000);
        String smill = mill + "";
        if (smill.length() == 2) {
            smill = "0" + smill;
        }
        if (smill.length() == 1) {
            smill = "00" + smill;
        }
        // The whole seconds decide the form: 999 ms gives 0 and returns "00:00:00" at once.
        int time = (int) (_time / 1000);

        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(0) + ":" + unitFormat(minute) + ":" + unitFormat(second) + "." + smill;
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second) + "." + smill;
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07". Negative numbers and numbers from 10 up
     * are returned as plain digits, so 42 stays "42".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Starts the grab window's countdown in tvNext_xianShi. A second call cancels the earlier
     * timerQM, so only one countdown runs at a time.
     */
    private void showQiangTime(final Date entime, final Date nowtime) {

        //第一次启动执行
        if (timerQM == null) {
            timerQM = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The day comes from nowtime, a full date, and the clock from the
                            // current time. The difference to entime is therefore measured on the
                            // calendar date of the refresh.
                            String strDate = DateUtils.formatDateToStr(nowtime, "yyyy-MM-dd");
                            String strTime = DateUtils.formatDateToStr(new Date(), "HH:mm:ss.SSSS");
                            Date date1 = DateUtils.parseStrToDate(strDate + " " + strTime, "yyyy-MM-dd HH:mm:ss.SSSS");
                            long secondsLen = (entime.getTime() - date1.getTime());
                            if (secondsLen <= 0) {
                                // This cancels the whole timerQM, not just the task. The field
                                // stays non-null, so the next call takes the replacing branch.
                                timerQM.cancel();
                            } else {
                                tvNext_xianShi.setText(secToTimeMill(secondsLen));
                            }
                        }
                    });
                }
            };
            // Ticks every 50 ms after a 50 ms delay, like the coupon countdowns.
            timerQM.schedule(task, 50, 50);
        }
        //不是第一次启动
        else {
            // Replacing the Timer is required, because a Timer cancelled here, by expiry or by
            // onPause, rejects any further schedule call.
            timerQM.cancel();
            timerQM = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String strDate = DateUtils.formatDateToStr(nowtime, "yyyy-MM-dd");
                            String strTime = DateUtils.formatDateToStr(new Date(), "HH:mm:ss.SSSS");
                            Date date1 = DateUtils.parseStrToDate(strDate + " " + strTime, "yyyy-MM-dd HH:mm:ss.SSSS");
                            long secondsLen = (entime.getTime() - date1.getTime());
                            if (secondsLen <= 0) {
                                timerQM.cancel();
                            } else {
                                tvNext_xianShi.setText(secToTimeMill(secondsLen));
                            }
                        }
                    });
                }
            };
            timerQM.schedule(task, 50, 50);
        }

    }
}
