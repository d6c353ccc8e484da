/*
 * Shows one day's draw results (历史开奖) in a list. onCreate picks the starting date and passes it,
 * with its split parts, to refreshUI(date, dt). It uses today, or the previous date when
 * ConverterMgr.betw0000and0900() is true. refreshUI loads the rows with DataTask.getLishi on a new
 * thread, posts back through the handler, fills a HistoryAdapter and sets the header text from dt.
 * The date button opens a DatePickerDialog through showDialog and onCreateDialog. A picked date
 * goes through the same refreshUI(date, dt) path, and a progress dialog is reopened only if none
 * is showing.
 */
package com.melvino.xync.activity.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvino.xync.R;
import com.melvino.xync.model.Lishi;
import com.melvino.xync.ui.CustomProgressDialog;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.ConverterMgr;
import com.melvino.xync.util.DataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 历史开奖
 *
 */
public class HistoryActivity extends BaseActivity {
	private final int DATE_DIALOG = 1;// 日期选择器
	private ArrayList<Lishi> listItem;
	private String date;
	private TextView showdate;// 显示开奖日期
	private HistoryAdapter historyAdapter;
	private ListView list;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the worker thread run
	 * there.
	 */
	private Handler handler = new Handler();
	private Button btnDate;

	private CustomProgressDialog progdialog = null; // 进度条的类对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		View.OnClickListener dateBtnListener = new HistoryActivity.BtnOnClickListener(
				DATE_DIALOG);
		btnDate = (Button) this.findViewById(R.id.pickdate);
		btnDate.setOnClickListener(dateBtnListener);

		list = (ListView) findViewById(R.id.bj_list);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 实例化等待进度信息框
		progdialog = CustomProgressDialog.createDialog(getParent());
		progdialog.setMessage("");
		progdialog.show();

		showdate = (TextView) findViewById(R.id.showdate);

		if (ConverterMgr.betw0000and0900()) { // 昨天
			date = ConverterMgr.parseLastDate();
		} else {// 今天
			date = ConverterMgr.parseDate();
		}

		// dt must have at least three parts, because the result callback reads dt[0] to dt[2] for
		// the header.
		String[] dt = date.split("-");
		this.refreshUI(date, dt);

	}

	/**
	 * No-op; this page loads only through refreshUI(date, dt).
	 */
	public void refreshUI() {
	}

	/**
	 * 执行网络查询(更新UI)
	 */
	public void refreshUI(final String date, final String[] dt) {
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					// A local list that shadows the field and is captured by the runnable below;
					// the query uses the date string as given, while the header uses dt.
					final ArrayList<Lishi> listItem = DataTask.getLishi(date);
					handler.post(new Runnable() {

						public void run() {
							// An empty list counts as a failed request just like null: the
							// previous list and header stay as they were and the timeout toast is
							// shown.
							if (listItem != null && listItem.size() > 0) {
								showdate.setText(dt[0] + "-" + dt[1] + "-"
										+ dt[2] + "历史开奖");
								historyAdapter = new HistoryAdapter(
										HistoryActivity.this, listItem);
								list.setAdapter(historyAdapter);
							} else {
								// 请求失败The request failed
								Toast.makeText(HistoryActivity.this,
										R.string.request_timeout, Toast.LENGTH_SHORT)
										.show();
							}
							progdialog.dismiss();
						}

					});
				}

			}.start();
		} else {
			// 请检查网络
			Toast.makeText(HistoryActivity.this, R.string.check_network,
					Toast.LENGTH_SHORT).show();
			progdialog.dismiss();

		}
	}

	/**
	 * The framework calls this the first time showDialog(DATE_DIALOG) runs and then keeps and
	 * reuses the dialog, so its initial date is the one current at that first call. Any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int year,
						int month, int day) {
					// A new progress dialog is made only when none is showing, so a pick while a
					// load is running does not stack a second one.
					if (progdialog == null || !progdialog.isShowing()) {
						// 实例化等待进度信息框
						progdialog = CustomProgressDialog
								.createDialog(getParent());
						progdialog.setMessage("");
						progdialog.show();
					}

					// DatePicker months are 0-based, hence +1. The query date is unpadded while
					// dt is zero-padded: month index 2 gives "3" here and "03" in dt[1]; day 7
					// gives "7" and "07".
					String date = year + "-" + (month + 1) + "-" + day;
					String[] dt = new String[3];
					dt[0] = year + "";
					dt[1] = (month + 1) > 9 ? (month + 1) + "" : "0"
							+ (month + 1);
					dt[2] = day > 9 ? day + "" : "0" + day;
					refreshUI(date, dt);
				}
			};
			// Uses getParent() as its context, as the progress dialogs do.
			dialog = new DatePickerDialog(getParent(), dateListener, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	/**
	 * Turns a click into showDialog with the id given at construction; only DATE_DIALOG is passed
	 * here.
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		private int dialogId = 0;

		public BtnOnClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		public void onClick(View v) {
			showDialog(dialogId);
		}
	}

	@Override
	public void doSomeThingbAfterReceive(Intent message) {
	}
	
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPageEnd in onPause.
		MobclickAgent.onPageStart("历史开奖"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("历史开奖");
		MobclickAgent.onPause(this);
	}

}
