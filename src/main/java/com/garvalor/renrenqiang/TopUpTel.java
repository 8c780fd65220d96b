/*
 * Lets the user top up a phone number by choosing one of eight fixed amounts and paying from an
 * in-app balance behind a six-digit payment password. On start, showRatio and showBalance each
 * call the server on a background thread and post results back through mHandler, filling the eight
 * amount tiles with converted prices and storing the balance. Tapping a tile with an 11-digit
 * number opens a confirmation overlay, submit checks the balance, and showBuy opens the password
 * dialog. A correct password runs showTop, which on a "0" reply runs showPayCount and then
 * refreshes the balance.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpTel extends Activity {

	/**
	 * Created on the UI thread, so runnables posted from worker threads run on the main thread
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private EditText etTopup_tel;
	private LinearLayout layoutTopup_all;
	private LinearLayout layoutBuy_secpwd;
	private TextView tvTopup_content, tvTopup_money;
	/**
	 * Amounts in the same order as the tiles in listTel and listView; the tile's tag is used as
	 * the index into all three, so they must keep the same order and length.
	 */
	private String[] price = { "10", "20", "30", "50", "100", "200", "300",
			"500" };
	private List listTel = new ArrayList();
	private List listView = new ArrayList();
	/**
	 * vcard is the converted price text of the chosen tile and money the matching entry of price;
	 * both are set only when a tile is tapped with a valid number.
	 */
	private String telNum, vcard, money, secpwd, balance;
	private TextView tvBuy_secpwd;
	/**
	 * Shared counter for nextCode; static, so it keeps rising across activity instances.
	 */
	static int codeNum = 1;
	private String orderNum;

	private ProgressDialogEx progressDlgEx;

	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_top_up_tel);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		etTopup_tel = (EditText) findViewById(R.id.etTopup_tel);
		layoutTopup_all = (LinearLayout) findViewById(R.id.layoutTopup_all);
		tvTopup_content = (TextView) findViewById(R.id.tvTopup_content);
		tvTopup_money = (TextView) findViewById(R.id.tvTopup_money);

		LinearLayout layoutTopup_tel11 = (LinearLayout) findViewById(R.id.layoutTopup_tel11);
		LinearLayout layoutTopup_tel12 = (LinearLayout) findViewById(R.id.layoutTopup_tel12);
		LinearLayout layoutTopup_tel13 = (LinearLayout) findViewById(R.id.layoutTopup_tel13);
		LinearLayout layoutTopup_tel21 = (LinearLayout) findViewById(R.id.layoutTopup_tel21);
		LinearLayout layoutTopup_tel22 = (LinearLayout) findViewById(R.id.layoutTopup_tel22);
		LinearLayout layoutTopup_tel23 = (LinearLayout) findViewById(R.id.layoutTopup_tel23);
		LinearLayout layoutTopup_tel31 = (LinearLayout) findViewById(R.id.layoutTopup_tel31);
		LinearLayout layoutTopup_tel32 = (LinearLayout) findViewById(R.id.layoutTopup_tel32);
		listTel.add(layoutTopup_tel11);
		listTel.add(layoutTopup_tel12);
		listTel.add(layoutTopup_tel13);
		listTel.add(layoutTopup_tel21);
		listTel.add(layoutTopup_tel22);
		listTel.add(layoutTopup_tel23);
		listTel.add(layoutTopup_tel31);
		listTel.add(layoutTopup_tel32);

		TextView tvTopup_tel11 = (TextView) findViewById(R.id.tvTopup_tel11);
		TextView tvTopup_tel12 = (TextView) findViewById(R.id.tvTopup_tel12);
		TextView tvTopup_tel13 = (TextView) findViewById(R.id.tvTopup_tel13);
		TextView tvTopup_tel21 = (TextView) findViewById(R.id.tvTopup_tel21);
		TextView tvTopup_tel22 = (TextView) findViewById(R.id.tvTopup_tel22);
		TextView tvTopup_tel23 = (TextView) findViewById(R.id.tvTopup_tel23);
		TextView tvTopup_tel31 = (TextView) findViewById(R.id.tvTopup_tel31);
		TextView tvTopup_tel32 = (TextView) findViewById(R.id.tvTopup_tel32);
		listView.add(tvTopup_tel11);
		listView.add(tvTopup_tel12);
		listView.add(tvTopup_tel13);
		listView.add(tvTopup_tel21);
		listView.add(tvTopup_tel22);
		listView.add(tvTopup_tel23);
		listView.add(tvTopup_tel31);
		listView.add(tvTopup_tel32);

		// Holds the password digits typed so far; it lives for the whole activity and is emptied
		// after each dialog closes, so the next dialog starts blank.
		builder = new StringBuilder();

		showRatio();
		showBalance();

		ImageView ivTopup_back = (ImageView) findViewById(R.id.ivTopup_back);
		ivTopup_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
				// Reports RESULT_OK to the caller even though nothing may have been bought.
				setResult(RESULT_OK);
				TopUpTel.this.finish();
			}
		});

		for (int i = 0; i < listTel.size(); i++) {
			LinearLayout layoutView = (LinearLayout) listTel.get(i);
			// The index tag lets one listener shape serve every tile and select the matching price
			// and label.
			layoutView.setTag(i);
			layoutView
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {

							int index = (Integer) v.getTag();

							telNum = etTopup_tel.getText().toString();
							TextView tvtext = (TextView) listView.get(index);
							// Only the length is checked: any 11 characters pass, anything else
							// shows a hint and leaves the overlay hidden.
							if (telNum.length() == 11) {
								imm.hideSoftInputFromWindow(
										etTopup_tel.getWindowToken(), 0);
								vcard = tvtext.getText().toString();
								layoutTopup_all.setVisibility(View.VISIBLE);
								money = price[index];
								// Builds one styled line from phone number, label, amount with
								// ".00" appended and unit, each in its own color; for a 50 tile it
								// reads the number, the label, "50.00 " and the unit.
								String textStr1 = "<font color=\"#474747\">"
										+ telNum + "</font>";
								String textStr2 = "<font color=\"#878787\"> 自动充值 </font>";
								String textStr3 = "<font color=\"#F25455\">"
										+ money + ".00 </font>";
								String textStr4 = "<font color=\"#474747\">" + "元"
										+ "</font>";
								tvTopup_content.setText(Html.fromHtml(textStr1
										+ textStr2 + textStr3 + textStr4));
								tvTopup_money.setText(vcard + "V特");
							} else {

								String str = "请输入正确的手机号码..";
								Data.getInstance().showTishiText(TopUpTel.this,
										str);
							}
						}
					});
		}

		LinearLayout layoutTopup_up = (LinearLayout) findViewById(R.id.layoutTopup_up);
		// Alpha 100 of 255 makes the backdrop behind the overlay semi-transparent; tapping it
		// dismisses the overlay.
		layoutTopup_up.getBackground().setAlpha(100);
		layoutTopup_up.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
				layoutTopup_all.setVisibility(View.GONE);
			}
		});

		TextView tvTopup_submit = (TextView) findViewById(R.id.tvTopup_submit);
		tvTopup_submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// balance stays null until showBalance succeeds, so a failed or unfinished balance
				// request blocks payment with a network message.
				if (balance == null) {
					Data.getInstance().showTishiText(TopUpTel.this, "网络连接失败，请稍后重试..");
				} else if (new Double(vcard) > new Double(balance)) {

					String str = "账户余额不足..";
					Data.getInstance().showTishiText(TopUpTel.this, str);
				} else {
					
				showBuy();
				}
			}
		});
	}

	/**
	 * 获取兑换比率
	 */
	public void showRatio() {
		// Network work stays off the UI thread; the progress dialog is shown before the request
		// and closed in finally on success or failure.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.exhcangeRatio();

					int code = jsobj.getInt("code");
					if (code == 100) {
						final double ratio = jsobj.getDouble("ratio");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < listView.size(); i++) {
									TextView tvtext = (TextView) listView
											.get(i);
									// Each label is price times ratio as a double; with "50" and
									// ratio 0.5 the tile shows "25.0". Any code other than 100
									// leaves the labels unchanged.
									tvtext.setText((new Double(price[i]) * ratio) + "");
								}
							}
						});
					}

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

	public void showBalance() {
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService
							.userBalance(Data.getInstance().userId);

					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject results;
								try {
									results = jsobj.getJSONObject("results");
									Map map = JsonUtils.parseJson(results);
									// Written on the main thread through the handler, which is
									// also where the submit button reads it.
									balance = map.get("balance").toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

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

	/**
	 * 生成充值订单
	 */
	private void showOrder() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Requests an order for the chosen amount and, once orderNum is stored on the
					// main thread, continues into showTop.
					final JSONObject jsobj = BaseDataService.generateOrder(
							Data.getInstance().userId, money);

					int code = jsobj.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								JSONObject results;
								try {
									results = jsobj.getJSONObject("results");
									Map map = JsonUtils.parseJson(results);
									orderNum = map.get("orderNum").toString();
									showTop();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 充值
	 */
	private void showTop() {

		// Each top-up gets a fresh identifier from nextCode rather than the server order number.
		final String orderid = nextCode();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String res = BaseDataService.chongzhi(null, orderid, money, telNum);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only the reply "0" counts as success and moves on to showPayCount;
							// every other reply shows a failure message.
							if (res.equals("0")) {
								showPayCount();
							} else {
								String str = "充值失败！";
								Data.getInstance().showTishiText(TopUpTel.this,
										str);
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUpTel.this, "充值失败！");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUpTel.this, "充值失败！");
				}
			}
		}).start();
	}

	private void showBuy() {
		
		// The stored payment password that the typed six digits are compared against.
		secpwd = Data.getInstance().pwdPay;
		
		View vte_buy_dialog = getLayoutInflater().inflate(R.layout.vte_buy_dialog,
						(ViewGroup) findViewById(R.id.buy_dialog));
		LinearLayout layout = (LinearLayout) vte_buy_dialog.findViewById(R.id.layoutBuy_pwd);
		layoutBuy_secpwd = (LinearLayout) vte_buy_dialog.findViewById(R.id.layoutBuy_secpwd);
		final EditText etBuy_pwd = (EditText) vte_buy_dialog.findViewById(R.id.etBuy_pwd);
		
		tvBuy_secpwd = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_secpwd);
		TextView tvBuy_ok = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_ok);
		TextView tvBuy_cancle = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_cancle);

		TextView tvBuy_pwd1 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd1);
		TextView tvBuy_pwd2 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd2);
		TextView tvBuy_pwd3 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd3);
		TextView tvBuy_pwd4 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd4);
		TextView tvBuy_pwd5 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd5);
		TextView tvBuy_pwd6 = (TextView) vte_buy_dialog.findViewById(R.id.tvBuy_pwd6);

		// Six dot views, revealed one per typed digit by setTextValue and hidden again by
		// delTextValue.
		textViews = new TextView[] { tvBuy_pwd1, tvBuy_pwd2, tvBuy_pwd3,
				tvBuy_pwd4, tvBuy_pwd5, tvBuy_pwd6 };

		mEditText = (EditText) vte_buy_dialog.findViewById(R.id.etBuy_pwd);
		// The watcher moves typed characters into builder and the key listener handles deletion,
		// so the EditText itself never keeps the password.
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnKeyListener(keyListener);

		final Dialog dialog = new Dialog(TopUpTel.this, R.style.dialog);
		dialog.setContentView(vte_buy_dialog);
		dialog.setCanceledOnTouchOutside(false);

		tvBuy_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edt55 = builder.toString();
				// Comparison is against the whole builder; fewer than six digits always mismatch
				// unless secpwd is the same shorter string.
				if (!edt55.equals(secpwd)) {
					tvBuy_secpwd.setText("* 支付密码不正确！");
				} else {
					imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
					tvBuy_secpwd.setText("");
					// showTop runs before the dialog closes; builder is then cleared so a reopened
					// dialog starts empty.
					showTop();
					dialog.cancel();
					if (builder != null) {
						builder.delete(0, builder.length());
					}
				}
			}
		});
		tvBuy_cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etBuy_pwd.getWindowToken(), 0);
				dialog.cancel();
				if (builder != null) {
					builder.delete(0, builder.length());
				}
			}
		});
		dialog.show();
	}

	StringBuilder builder;// 存储密码

	private void setTextValue() {
		String str = builder.toString();
		int len = str.length();
		// Reveals the dot for the newest digit: with four digits stored, textViews[3] becomes
		// visible. Callers append first, so len is at least 1 here.
		if (len <= 6) {
			textViews[len - 1].setVisibility(View.VISIBLE);
			tvBuy_secpwd.setText("");
		}
		// At exactly six digits the optional listener is notified and the mismatch hint is set at
		// once, before the user presses OK.
		if (len == 6) {
			if (mListener != null) {
				mListener.onNumCompleted(str);
			}
			if (str.equals(secpwd)) {
				tvBuy_secpwd.setText("");
			} else {
				tvBuy_secpwd.setText("* 支付密码不正确！");
			}
		}

	}

	private void delTextValue() {
		String str = builder.toString();
		int len = str.length();
		if (len != 0) {
			// Removes the last digit and hides its dot; with three stored, builder drops index 2
			// and textViews[2] is hidden.
			if (len > 0 && len <= 6) {
				builder.delete(len - 1, len);
			}
			textViews[len - 1].setVisibility(View.INVISIBLE);
			tvBuy_secpwd.setText("");
		}

	}

	TextView[] textViews;
	private EditText mEditText;

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String edt = s.toString();
			if (edt.length() != 0) {
				// Appends one character at a time until builder holds six, calling setTextValue
				// after each so dots appear in order; pasting "123" onto "1234" keeps "12" and
				// drops "3".
				for (int i = 0; i < edt.length() && builder.length() < 6; i++) {
					builder.append(edt.charAt(i));
					setTextValue();
				}
				// Emptying the field triggers afterTextChanged again with empty text, which the
				// length check above ignores, so the loop does not repeat.
				s.delete(0, s.length());
			}
		}
	};

	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on key release only and returns true to consume the delete, so each press
			// removes exactly one digit.
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				delTextValue();

				return true;
			}
			return false;
		}
	};

	/**
	 * 设置密码输入完成监听
	 * 
	 * @param mListener
	 */
	public void setSecurityEditCompleListener(
			SecurityEditCompleListener mListener) {
		this.mListener = mListener;
	}

	public interface SecurityEditCompleListener {
		public void onNumCompleted(String num);
	}

	/**
	 * Optional callback fired when six digits are entered; left null, completion only updates the
	 * hint.
	 */
	public SecurityEditCompleListener mListener;

	/**
	 * 清空密码
	 */
	public void clearSecurityEdit() {
		// The digits are dropped only when all six are present; the dots are hidden in every case,
		// and textViews is set by showBuy, so it must have run first.
		if (builder != null && builder.length() == 6) {
			builder.delete(0, 6);
		}
		for (TextView view : textViews) {
			view.setVisibility(View.INVISIBLE);
		}
	}


	
	public EditText getSecurityEdit() {
		return mEditText;
	}

	/**
	 * 充值
	 */
	private void showPayCount() {

		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					// Performs the recharge with the chosen amount and phone number; the server
					// message is shown whatever the code.
					JSONObject jsobj = BaseDataService.rechargeCard(Data
							.getInstance().userId, money, telNum);
					final String msg = jsobj.getString("msg");
					final int code = jsobj.getInt("code");

					mHandler.post(new Runnable() {
						@Override
						public void run() {

							DialogUtils.showPopMsgInHandleThread(TopUpTel.this, mHandler, msg);

							// Code 100 closes the overlay and calls showBalance again, so the next
							// submit checks against the new balance.
							if (code == 100) {
								imm.hideSoftInputFromWindow(etTopup_tel.getWindowToken(), 0);
								layoutTopup_all.setVisibility(View.GONE);
								showBalance();
								
							}
						}
					});

				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUpTel.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(TopUpTel.this, "网络连接失败，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * Adds the incremented counter to the current time in milliseconds: at time 1000 with codeNum
	 * going from 1 to 2 it returns "1002". Being synchronized, two calls in the same millisecond
	 * still get different numbers.
	 */
	public synchronized static String nextCode() {
		codeNum++;
		Date dt = new Date();
		Long time = dt.getTime();
		time = time + codeNum;
		return time + "";
	}

}
