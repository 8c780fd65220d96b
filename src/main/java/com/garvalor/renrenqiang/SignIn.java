/*
 * Activity that shows a monthly sign-in calendar and lets the user sign in for today. On creation
 * it formats today's date, keeps its year-month prefix, and calls showList. showList fetches that
 * month's sign-in dates from the server on a worker thread and posts the results through mHandler
 * to mark them on the calendar. If today is among the dates, the button is locked. Paging the
 * calendar updates the label and month key and refetches. The sign button calls showAdd, which
 * posts a sign-in and refreshes the month on success.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.signcalendar.DBManager;
import com.valnenix.signcalendar.SignCalendar;
import com.valnenix.signcalendar.sqlit;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  SignIn extends Activity{
	/** 签到按钮 */
	private Button btn_signIn;
	/** 日历控件 */
	private SignCalendar calendar;
	/** 显示当前年月 */
	private TextView popupwindow_calendar_month;
	/** 今天的日期字符串 */
	private String date1 = null;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created on the main thread, so runnables posted from worker threads run where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler();
	// 日期相关
	private String datete;
	private String date = null;
	/**
	 * Dates marked on the calendar; each successful fetch clears and refills it.
	 */
	private List<String> list = new ArrayList<String>(); // 设置标记列表
	DBManager dbManager;
	boolean isinput=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_sign_in);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		ImageView ivSignIn_back=(ImageView)findViewById(R.id.ivSignIn_back);
		ivSignIn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 24 is handed back to the calling activity before closing.
				setResult(24);
				finish();
				
			}
		});
		dbManager = new DBManager(this);// 初始化数据库SQlite

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		date1 = formatter.format(curDate);
		// The first seven characters are the yyyy-MM part, used as the month key for the server
		// query.
		datete=date1.substring(0, 7);
		// The fetch starts before the views are looked up, but its UI work is posted to the main
		// thread and runs after onCreate returns, when btn_signIn and calendar are assigned.
		showList();
		popupwindow_calendar_month = (TextView) this
				.findViewById(R.id.popupwindow_calendar_month);
		btn_signIn = (Button) this.findViewById(R.id.btn_signIn);
		calendar = (SignCalendar) this.findViewById(R.id.popupwindow_calendar);
		calendar.setIMonthFace(new SignCalendar.IMonthFace() {
			@Override
			public void monthChange(String yth) {
			}
		});
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		if (date != null) {
			// Year is the text before the first hyphen; month is the text between the first and
			// last hyphen, parsed as an int so a leading zero is dropped.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}

		btn_signIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAdd();
			}
		});
		calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {
				popupwindow_calendar_month.setText(year + "年" + month + "月");
				// Zero-pads the month, so month 3 gives "-03" and the key keeps the yyyy-MM form
				// built in onCreate.
				datete=year + "-" + (month < 10 ? ("0" + month) : month);
				showList();
			}
		});
	}

	// 向数据库添加一条签到记录
	public void add(String date) {
		List<sqlit> signs = new ArrayList<sqlit>();
		sqlit sign = new sqlit(date, "true");
		signs.add(sign);
		dbManager.add(signs);
	}

	// 查询数据库中所有签到记录并在日历上标记
	public void query() {
		// Adds every stored date to list without clearing it first, and flags the button if today
		// is stored.
		List<sqlit> signs = dbManager.query();
		for (sqlit sign : signs) {
			list.add(sign.getDate());
			if (date1.equals(sign.getDate())) {
				isinput=true;
			}
		}
		calendar.addMarks(list, 0);
		if(isinput){

			btn_signIn.setText("今日已签，明日继续");
			btn_signIn.setBackgroundResource(R.drawable.rounded_red);
			btn_signIn.setEnabled(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();// 释放所有数据库对象
	}
	private void showList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shown from the worker thread; the finally block closes it whether the request
				// succeeds or throws.
				progressDlgEx.simpleModeShowHandleThread();
				try {
					final JSONObject jsobj = BaseDataService.userSignList(Data.getInstance().userId,datete);
					// A missing code field throws JSONException, which is caught below, so nothing
					// is posted.
					final int code = jsobj.getInt("code");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Only code 100 updates the marks; other codes leave the calendar
								// as it was.
								if (code == 100) {
									JSONArray results = jsobj.getJSONArray("results");
									List<Map<String, Object>> list1 = JsonUtils.parseJsonArray(results);
									// Cleared on the UI thread before refilling, so marks from the
									// previously shown month are not carried over.
									list.clear();
									for(int i=0;i<list1.size();i++){
										String string =list1.get(i).get("createDate").toString();
										list.add(string);
										// A plain string comparison, so today matches only if
										// createDate uses the same yyyy-MM-dd form as date1.
										if(date1.equals(string)){
											isinput=true;
											
											btn_signIn.setText("今日已签，明日继续");
											btn_signIn.setBackgroundResource(R.drawable.rounded_red);
											btn_signIn.setEnabled(false);
										}
									}
									calendar.addMarks(list, 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
private void showAdd() {
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				final JSONObject jsobj = BaseDataService.userSign(Data.getInstance().userId);
				final int code = jsobj.getInt("code");
				final String msg = jsobj.getString("msg");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The server message is shown for any code; only code 100 triggers a
						// refetch, which locks the button once today appears.
						DialogUtils.showPopMsgInHandleThread(SignIn.this, mHandler,msg);
						if(code==100){
							showList();
						}
					}
				});
			} catch (NetConnectionException e) {
				e.printStackTrace();
				// On a network or JSON failure, a notice is shown instead of the server dialog and
				// nothing is refreshed.
				Data.getInstance().showTishiText(SignIn.this, "网络连接失败，请稍后重试..");
			} catch (JSONException e) {
				e.printStackTrace();
				Data.getInstance().showTishiText(SignIn.this, "网络连接失败，请稍后重试..");
			}
		}
	}).start();
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sign_in, menu);
		return true;
	}

}
