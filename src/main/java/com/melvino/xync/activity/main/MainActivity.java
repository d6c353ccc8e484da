/*
 * Hosts a bottom bar of four configurable tabs plus a fifth "more" tab, and shows one embedded
 * child activity at a time inside a ViewFlipper. onCreate builds a static table from view id
 * strings to a Holder (title, icon, page class). It then reads each tab slot's chosen id from
 * SharedPreferences, sets that slot's icon and title, and starts the first slot's page. Clicking a
 * slot tab looks up its stored id again and swaps child 0 of the flipper for a freshly started
 * page. Long-pressing one of the four slot tabs opens a popup whose entries reassign that slot and
 * persist the choice, while the "more" tab opens the same popup layout whose entries just show the
 * chosen page. All popups share the window field, which onPause dismisses and clears.
 */
package com.melvino.xync.activity.main;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvino.xync.R;
import com.melvino.xync.activity.Setting;
import com.melvino.xync.service.Sound;
import com.melvino.xync.util.ConverterMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * As an ActivityGroup it owns a LocalActivityManager, whose started activities have their decor
 * views placed inside this activity's layout instead of appearing as separate screens. Long clicks
 * on the four slot tabs all route to the single onLongClick below.
 */
public class MainActivity extends ActivityGroup implements
		OnLongClickListener {

	/**
	 * Preference keys, one per configurable slot. Each stores the view id of the page picked for
	 * that slot, and a missing key falls back to the slot's own tab id; for example GD_BTN_ONE
	 * defaults to R.id.history.
	 */
	private static final String GD_BTN_FOUR = "GD_BTN_FOUR";
	private static final String GD_BTN_THREE = "GD_BTN_THREE";
	private static final String GD_BTN_TWO = "GD_BTN_TWO";
	private static final String GD_BTN_ONE = "GD_BTN_ONE";
	/**
	 * Holds the page currently shown; every switch keeps it at child index 0.
	 */
	private ViewFlipper m_ViewFlipper;
	private LocalActivityManager m_ActivityManager;
	private LinearLayout history;
	private LinearLayout zonghe;
	private LinearLayout num_tongji;
	private LinearLayout num_luzhu;
	/**
	 * Fifth tab. It has no slot key and opens the full menu popup instead of a page.
	 */
	private LinearLayout more;
	// menu
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;
	private TextView tit1;
	private TextView tit2;
	private TextView tit3;
	private TextView tit4;
	private TextView tit5;

	/**
	 * The popup currently or last shown, from either a long press or the more tab. Menu handlers
	 * dismiss it through this field, and onPause dismisses and nulls it.
	 */
	PopupWindow window;
	/**
	 * Keyed by a view id turned into a string (for example R.id.zonghe + ""), so persisted ints
	 * and clicked view ids are looked up the same way. It is static and rebuilt on every onCreate.
	 */
	private static HashMap<String, Holder> map;
	SharedPreferences preferences;
	/**
	 * Opened once in onCreate and reused for each slot change.
	 */
	SharedPreferences.Editor editor;
	int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		preferences = getSharedPreferences(Setting.SP_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Must run before initMenuBtn, which reads map for each slot.
		initData();
		m_ActivityManager = this.getLocalActivityManager();
		// Must run before BindListener and initMenuBtn, which use the fields it fills.
		findViews();
		BindListener();
		// Also places the first page into the flipper, so the tab handlers' removeViewAt(0) has a
		// child to remove.
		initMenuBtn();
		// Only these four slot tabs get long-press reassignment; more is left out.
		history.setOnLongClickListener(this);
		zonghe.setOnLongClickListener(this);
		num_tongji.setOnLongClickListener(this);
		num_luzhu.setOnLongClickListener(this);
	}

	/**
	 * For each of the four slots, reads the stored id, resolves it through map, and sets that
	 * slot's icon and title. Only slot one's page is started here, which makes it the page shown
	 * on launch. A stored id that is not a key of map gives a null holder and a
	 * NullPointerException on the following line.
	 */
	private void initMenuBtn() {
		int id1 = preferences.getInt(GD_BTN_ONE, R.id.history);
		Holder holder1 = map.get(id1 + "");
		image1.setBackgroundResource(holder1.imageId);
		tit1.setText(holder1.textId);
		// Every page is started under the same id "" in the LocalActivityManager, and its window's
		// decor view is what gets embedded.
		m_ViewFlipper.addView(
				m_ActivityManager.startActivity("",
						new Intent(this, holder1.page)).getDecorView(), 0);

		int id2 = preferences.getInt(GD_BTN_TWO, R.id.zonghe);
		Holder holder2 = map.get(id2 + "");
		image2.setBackgroundResource(holder2.imageId);
		tit2.setText(holder2.textId);
		int id3 = preferences.getInt(GD_BTN_THREE, R.id.num_tongji);
		Holder holder3 = map.get(id3 + "");
		image3.setBackgroundResource(holder3.imageId);
		tit3.setText(holder3.textId);

		int id4 = preferences.getInt(GD_BTN_FOUR, R.id.num_luzhu);
		Holder holder4 = map.get(id4 + "");
		image4.setBackgroundResource(holder4.imageId);
		tit4.setText(holder4.textId);

	}

	/**
	 * Builds map from four parallel arrays, where entry i of textIds, imageIds, pages and ids
	 * describes one page. Adding a page means appending to all four at the same position. The loop
	 * length comes from textIds, so a shorter other array throws ArrayIndexOutOfBoundsException.
	 * Example: index 1 maps R.id.zonghe to R.string.zonghe_luzhu, R.drawable.zongheluzhu and
	 * SumLuZhuActivity.
	 */
	private void initData() {
		map = new HashMap<String, Holder>();

		int[] textIds = new int[] { R.string.lishi_kaijiang,
				R.string.zonghe_luzhu, R.string.haoma_tongji,
				R.string.haoma_luzhu, R.string.zhong_fabai,
				R.string.dong_nan, R.string.heshu_danshuang,
				R.string.longhu_luzhu, R.string.daxiao_luzhu,
				R.string.danshuang_luzhu, R.string.weishu_daxiao,
				R.string.daxiao_lishi, R.string.danshuang_lishi,
				R.string.liangmian_tongji };
		int[] imageIds = new int[] { R.drawable.lishikaijiang,
				R.drawable.zongheluzhu, R.drawable.haomatongji,
				R.drawable.haomaluzhu, R.drawable.zhongfabai,
				R.drawable.dongxinanbei, R.drawable.heshudanshuang,
				R.drawable.longhuluzhu, R.drawable.daxiaoluzhu,
				R.drawable.danshuangluzhu, R.drawable.weishudaxiao,
				R.drawable.daxiaolishi, R.drawable.danshuanglishi,
				R.drawable.liangmiantongji };
		Class[] pages = new Class[] { HistoryActivity.class,
				SumLuZhuActivity.class, NumTongJiActivity.class,
				NumLuZhuActivity.class, ZhongLuZhuActivity.class,
				DongLuZhuActivity.class, HeShuLuZhuActivity.class,
				LongHuLuZhuActivity.class, DaXiaoLuZhuActivity.class,
				DanShuangLuZhuActivity.class, WeiShuLuZhuActivity.class,
				DaXiaoLiShiActivity.class, DanShuangLiShiActivity.class,
				LiangMianTongJiActivity.class };
		// These ids are also looked up as entries of the pop_content layout, and
		// menuSelectListener turns a clicked entry's id into a Holder through map.
		int[] ids = new int[] { R.id.history, R.id.zonghe, R.id.num_tongji,
				R.id.num_luzhu, R.id.zhong, R.id.dong, R.id.heshu, R.id.longhu,
				R.id.da_luzhu, R.id.dan_luzhu, R.id.weishu, R.id.da_history,
				R.id.dan_history, R.id.twoface };

		int len = textIds.length;
		for (int i = 0; i < len; i++) {
			Holder data = new Holder();
			data.textId = textIds[i];
			data.imageId = imageIds[i];
			data.page = pages[i];
			// A duplicate id would overwrite the earlier entry, leaving one page unreachable
			// through the slot tabs.
			map.put(ids[i] + "", data);
		}
	}

	/**
	 * One row of the page table: the title string resource, the icon drawable resource, and the
	 * activity class to start.
	 */
	public static class Holder {
		int textId;
		int imageId;
		Class page;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag on Sound when this activity is destroyed.
		Sound.isOnLine = false;
	}

	private void findViews() {
		m_ViewFlipper = (ViewFlipper) findViewById(R.id.gd_vf);
		history = (LinearLayout) findViewById(R.id.history);
		zonghe = (LinearLayout) findViewById(R.id.zonghe);
		num_tongji = (LinearLayout) findViewById(R.id.num_tongji);
		num_luzhu = (LinearLayout) findViewById(R.id.num_luzhu);
		more = (LinearLayout) findViewById(R.id.gd_more);

		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);

		tit1 = (TextView) findViewById(R.id.tit1);
		tit2 = (TextView) findViewById(R.id.tit2);
		tit3 = (TextView) findViewById(R.id.tit3);
		tit4 = (TextView) findViewById(R.id.tit4);
		tit5 = (TextView) findViewById(R.id.tit5);
	}

	/**
	 * Builds a fresh pop_content popup and binds every entry to a menuSelectListener carrying the
	 * pressed tab's id, so picking an entry reassigns that tab's slot. Returning true consumes the
	 * long press, so the tab's click handler does not also run.
	 */
	public boolean onLongClick(View v) {

		int id = v.getId();

		// Inflated with no parent; the PopupWindow created below becomes its container.
		View view = getLayoutInflater().inflate(R.layout.pop_content, null);
		LinearLayout more_history = (LinearLayout) view
				.findViewById(R.id.history);
		more_history.setOnClickListener(new menuSelectListener(id));
		LinearLayout more_zonghe = (LinearLayout) view
				.findViewById(R.id.zonghe);
		more_zonghe.setOnClickListener(new menuSelectListener(id));
		LinearLayout more_num_tongji = (LinearLayout) view
				.findViewById(R.id.num_tongji);
		more_num_tongji.setOnClickListener(new menuSelectListener(id));
		LinearLayout more_num_luzhu = (LinearLayout) view
				.findViewById(R.id.num_luzhu);
		more_num_luzhu.setOnClickListener(new menuSelectListener(id));
		LinearLayout zhong = (LinearLayout) view.findViewById(R.id.zhong);
		zhong.setOnClickListener(new menuSelectListener(id));
		LinearLayout dong = (LinearLayout) view.findViewById(R.id.dong);
		dong.setOnClickListener(new menuSelectListener(id));
		LinearLayout heshu = (LinearLayout) view.findViewById(R.id.heshu);
		heshu.setOnClickListener(new menuSelectListener(id));
		LinearLayout longhu = (LinearLayout) view.findViewById(R.id.longhu);
		longhu.setOnClickListener(new menuSelectListener(id));
		LinearLayout da_luzhu = (LinearLayout) view.findViewById(R.id.da_luzhu);
		da_luzhu.setOnClickListener(new menuSelectListener(id));
		LinearLayout dan_luzhu = (LinearLayout) view
				.findViewById(R.id.dan_luzhu);
		dan_luzhu.setOnClickListener(new menuSelectListener(id));
		LinearLayout weishu = (LinearLayout) view.findViewById(R.id.weishu);
		weishu.setOnClickListener(new menuSelectListener(id));
		LinearLayout da_history = (LinearLayout) view
				.findViewById(R.id.da_history);
		da_history.setOnClickListener(new menuSelectListener(id));
		LinearLayout dan_history = (LinearLayout) view
				.findViewById(R.id.dan_history);
		dan_history.setOnClickListener(new menuSelectListener(id));
		LinearLayout twoface = (LinearLayout) view.findViewById(R.id.twoface);
		twoface.setOnClickListener(new menuSelectListener(id));

		// The popup is 79/80 of the screen width, using integer division. On a 1080-pixel-wide
		// display, 1080 * 79 / 80 = 1066.
		int width = (getWindowManager().getDefaultDisplay().getWidth()) * 79 / 80;
		// Height is fixed at 253 dip, converted to pixels for this device by ConverterMgr.dip2px.
		int popheight = ConverterMgr.dip2px(this, 253.0F);
		window = new PopupWindow(view, width, popheight);

		// Each slot tab gets its own popup background. Long clicks are registered only on these
		// four tabs, so one branch always matches.
		if (id == R.id.history) {
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.poptest1));
		} else if (id == R.id.zonghe) {
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.poptest2));
		} else if (id == R.id.num_tongji) {
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.poptest3));
		} else if (id == R.id.num_luzhu) {
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.poptest4));
		}
		// With a background drawable set, a touch outside the popup dismisses it.
		window.setOutsideTouchable(true);
		// Anchored to the bottom of the screen by gravity, then raised 50 dip by the y offset.
		int toBottom = ConverterMgr.dip2px(this, 50.0F);
		window.showAtLocation(view, Gravity.BOTTOM
				| Gravity.CLIP_HORIZONTAL, 0, toBottom);

		return true;
	}

	/**
	 * Wires the five bottom tabs. Each slot tab re-reads its preference on every click, so a
	 * reassignment made through the long-press menu takes effect the next time that tab is
	 * clicked, not when it is made.
	 */
	private void BindListener() {
		history.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Uses the same default as initMenuBtn, so an unset slot opens its own page.
				int id = preferences.getInt(GD_BTN_ONE, R.id.history);
				Holder holder = map.get(id + "");

				// The old page's view is removed before the new one is added, keeping the flipper
				// at one page at index 0.
				m_ViewFlipper.removeViewAt(0);
				View view1 = m_ActivityManager.startActivity("",
						new Intent(MainActivity.this, holder.page))
						.getDecorView();
				m_ViewFlipper.addView(view1, 0);
				// Shows the newly inserted page.
				m_ViewFlipper.setDisplayedChild(0);
				// Marks this tab selected with the _dian drawable and resets the other four to
				// their plain backgrounds. Each slot handler below follows the same pattern for
				// its own tab.
				history.setBackgroundResource(R.drawable.lift_dian);
				zonghe.setBackgroundResource(R.drawable.middle);
				num_tongji.setBackgroundResource(R.drawable.middle);
				num_luzhu.setBackgroundResource(R.drawable.middle);
				more.setBackgroundResource(R.drawable.right);
			}
		});
		// Slot two: the same lookup and swap, with zonghe highlighted.
		zonghe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int id = preferences.getInt(GD_BTN_TWO, R.id.zonghe);
				Holder holder = map.get(id + "");

				m_ViewFlipper.removeViewAt(0);
				View view1 = m_ActivityManager.startActivity("",
						new Intent(MainActivity.this, holder.page))
						.getDecorView();
				m_ViewFlipper.addView(view1, 0);
				m_ViewFlipper.setDisplayedChild(0);
				history.setBackgroundResource(R.drawable.lift);
				zonghe.setBackgroundResource(R.drawable.middle_dian);
				num_tongji.setBackgroundResource(R.drawable.middle);
				num_luzhu.setBackgroundResource(R.drawable.middle);
				more.setBackgroundResource(R.drawable.right);
			}
		});
		// Slot three: the same lookup and swap, with num_tongji highlighted.
		num_tongji.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int id = preferences.getInt(GD_BTN_THREE, R.id.num_tongji);
				Holder holder = map.get(id + "");

				m_ViewFlipper.removeViewAt(0);
				View view1 = m_ActivityManager.startActivity("",
						new Intent(MainActivity.this, holder.page))
						.getDecorView();
				m_ViewFlipper.addView(view1, 0);
				m_ViewFlipper.setDisplayedChild(0);
				history.setBackgroundResource(R.drawable.lift);
				zonghe.setBackgroundResource(R.drawable.middle);
				num_tongji.setBackgroundResource(R.drawable.middle_dian);
				num_luzhu.setBackgroundResource(R.drawable.middle);
				more.setBackgroundResource(R.drawable.right);
			}
		});
		// Slot four: the same lookup and swap, with num_luzhu highlighted.
		num_luzhu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int id = preferences.getInt(GD_BTN_FOUR, R.id.num_luzhu);
				Holder holder = map.get(id + "");

				m_ViewFlipper.removeViewAt(0);
				View view1 = m_ActivityManager.startActivity("",
						new Intent(MainActivity.this, holder.page))
						.getDecorView();
				m_ViewFlipper.addView(view1, 0);
				m_ViewFlipper.setDisplayedChild(0);
				history.setBackgroundResource(R.drawable.lift);
				zonghe.setBackgroundResource(R.drawable.middle);
				num_tongji.setBackgroundResource(R.drawable.middle);
				num_luzhu.setBackgroundResource(R.drawable.middle_dian);
				more.setBackgroundResource(R.drawable.right);
			}
		});
		// A tap opens the menu whenever no popup is showing; a tap while one shows leaves the tab
		// backgrounds and the open popup as they are.
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				num++;
				if (window == null || !window.isShowing()) {
					history.setBackgroundResource(R.drawable.lift);
					zonghe.setBackgroundResource(R.drawable.middle);
					num_tongji.setBackgroundResource(R.drawable.middle);
					num_luzhu.setBackgroundResource(R.drawable.middle);
					// Highlights more while the four slot tabs go plain.
					more.setBackgroundResource(R.drawable.right_dian);
					View view = getLayoutInflater().inflate(R.layout.pop_content,
							null);
					initBtns(view);
					Display display = MainActivity.this.getWindowManager()
							.getDefaultDisplay();
					int width = display.getWidth() * 79 / 80;

					int popheight = ConverterMgr.dip2px(MainActivity.this, 253.0F);
					// Replaces the window reference, so later dismiss calls and onPause act on
					// this popup.
					window = new PopupWindow(view, width, popheight);
					window.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.poptest5));
					window.setOutsideTouchable(true);
					int toBottom = ConverterMgr.dip2px(MainActivity.this, 50.0F);
					window.showAtLocation(view, Gravity.BOTTOM
							| Gravity.CLIP_HORIZONTAL, 0, toBottom);
				}
			}

			// Binds each entry of the freshly inflated menu directly to its page class, bypassing
			// the slot preferences and map. Choosing an entry here shows that page without
			// changing any slot.
			private void initBtns(View view) {
				LinearLayout more_history = (LinearLayout) view
						.findViewById(R.id.history);
				LinearLayout more_zonghe = (LinearLayout) view
						.findViewById(R.id.zonghe);
				LinearLayout more_num_tongji = (LinearLayout) view
						.findViewById(R.id.num_tongji);
				LinearLayout more_num_luzhu = (LinearLayout) view
						.findViewById(R.id.num_luzhu);
				LinearLayout zhong = (LinearLayout) view.findViewById(R.id.zhong);
				LinearLayout dong = (LinearLayout) view.findViewById(R.id.dong);
				LinearLayout heshu = (LinearLayout) view.findViewById(R.id.heshu);
				LinearLayout longhu = (LinearLayout) view.findViewById(R.id.longhu);
				LinearLayout da_luzhu = (LinearLayout) view
						.findViewById(R.id.da_luzhu);
				LinearLayout dan_luzhu = (LinearLayout) view
						.findViewById(R.id.dan_luzhu);
				LinearLayout weishu = (LinearLayout) view.findViewById(R.id.weishu);
				LinearLayout da_history = (LinearLayout) view
						.findViewById(R.id.da_history);
				LinearLayout dan_history = (LinearLayout) view
						.findViewById(R.id.dan_history);
				LinearLayout twoface = (LinearLayout) view
						.findViewById(R.id.twoface);
				more_history.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Closes the popup before swapping pages. Each entry handler below repeats
						// this dismiss, swap and background reset with its own activity class.
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												HistoryActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						// All five tabs return to their unselected backgrounds, including more.
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				more_zonghe.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, SumLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				more_num_tongji.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												NumTongJiActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				more_num_luzhu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												NumLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				zhong.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, ZhongLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				dong.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, DongLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				heshu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												HeShuLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				longhu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												LongHuLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				da_luzhu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												DaXiaoLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				dan_luzhu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												DanShuangLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				weishu.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager
								.startActivity("",
										new Intent(MainActivity.this,
												WeiShuLuZhuActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				da_history.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, DaXiaoLiShiActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				dan_history.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, DanShuangLiShiActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
				twoface.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						window.dismiss();
						m_ViewFlipper.removeViewAt(0);
						View view1 = m_ActivityManager.startActivity("",
								new Intent(MainActivity.this, LiangMianTongJiActivity.class))
								.getDecorView();
						m_ViewFlipper.addView(view1, 0);
						m_ViewFlipper.setDisplayedChild(0);
						history.setBackgroundResource(R.drawable.lift);
						zonghe.setBackgroundResource(R.drawable.middle);
						num_tongji.setBackgroundResource(R.drawable.middle);
						num_luzhu.setBackgroundResource(R.drawable.middle);
						more.setBackgroundResource(R.drawable.right);
					}
				});
			}
		});
	}

	/**
	 * Handles a pick in the long-press popup. menuId is the slot tab that was long-pressed, and
	 * the clicked entry's own view id names the page to assign.
	 */
	private class menuSelectListener implements OnClickListener {

		/**
		 * Set once by the constructor and compared against the four slot tab ids.
		 */
		private int menuId = 0;

		menuSelectListener(int theId) {
			menuId = theId;
		}

		public void onClick(View v) {
			int id = v.getId();
			// The clicked entry's id must be one of the ids registered in initData, or holder is
			// null and the branch below throws.
			Holder holder = map.get(id + "");
			// Only the icon, title and stored id change; the flipper keeps showing its current
			// page until that tab is clicked again. Example: long-press history and pick the zhong
			// entry; image1 and tit1 show ZhongLuZhuActivity's icon and title, and GD_BTN_ONE
			// becomes R.id.zhong.
			if (menuId == R.id.history) {

				image1.setBackgroundResource(holder.imageId);
				tit1.setText(holder.textId);
				editor.putInt(GD_BTN_ONE, id);

			} else if (menuId == R.id.zonghe) {
				image2.setBackgroundResource(holder.imageId);
				tit2.setText(holder.textId);
				editor.putInt(GD_BTN_TWO, id);
			} else if (menuId == R.id.num_tongji) {
				image3.setBackgroundResource(holder.imageId);
				tit3.setText(holder.textId);
				editor.putInt(GD_BTN_THREE, id);
			} else if (menuId == R.id.num_luzhu) {
				image4.setBackgroundResource(holder.imageId);
				tit4.setText(holder.textId);
				editor.putInt(GD_BTN_FOUR, id);
			}
			// Written before the popup closes, so the next click on that tab reads the new value
			// through preferences.
			editor.commit();
			// Closes the popup held in window.
			window.dismiss();
		}
	}

	/**
	 * Dismissing here keeps a popup from outliving the activity's visible window. Nulling it lets
	 * the more tab's null check open a fresh popup after resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (window != null) {
			window.dismiss();
			window = null;
		}
		// The page name passed here matches the one given to onPageStart in onResume, which pairs
		// the two analytics calls.
		MobclickAgent.onPageEnd("统计资讯");
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts the analytics page and session that onPause ends.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("统计资讯");
		MobclickAgent.onResume(this);
	}
}
