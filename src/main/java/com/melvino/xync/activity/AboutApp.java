/*
 * Shows an about screen made of four tabs, where each tab embeds one child activity's window in a
 * ViewFlipper. The ActivityGroup's LocalActivityManager starts the chosen activity, and its decor
 * view replaces the flipper's only child at index 0. onCreate opens the statement tab first. Each
 * of the four tab listeners repeats the same steps: swap the child, show it, then restyle all four
 * buttons so only the chosen one looks selected. The main-menu button and the menu key close the
 * screen, and onResume and onPause report the page to Umeng analytics.
 */
package com.melvino.xync.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.melvino.xync.R;
import com.umeng.analytics.MobclickAgent;

public class AboutApp extends ActivityGroup {
	/**
	 * Starts the embedded activities whose windows become flipper children; every tab passes it
	 * the same id "".
	 */
	private LocalActivityManager m_ActivityManager;
	/**
	 * Holds at most one child, always at index 0, because each tab removes index 0 before
	 * inserting its own view there.
	 */
	private ViewFlipper m_ViewFlipper;
	private Button statement;
	private Button more;
	private Button explain;
	private Button about;
	private Button mainmenu_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_app);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_ActivityManager = this.getLocalActivityManager();

		findViews();
		BindListener();

		Intent intent = new Intent(AboutApp.this, ResponsibilityStatement.class);
		// The statement view goes in at index 0, so the flipper already has a child before any tab
		// click runs removeViewAt(0).
		m_ViewFlipper.addView(m_ActivityManager.startActivity("",intent).getDecorView(), 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// the menu key closes this screen instead of showing a menu
		finish();
		return false;
	}

	private void findViews() {
		m_ViewFlipper = (ViewFlipper) findViewById(R.id.mapmain);
		statement = (Button) findViewById(R.id.statement);
		more = (Button) findViewById(R.id.more);
		explain = (Button) findViewById(R.id.explain);
		about = (Button) findViewById(R.id.about);
		mainmenu_btn = (Button) findViewById(R.id.mainmenu_btn);

	}

	/**
	 * Each tab must restyle all four buttons rather than just its own, or the previously selected
	 * tab would keep its highlight.
	 */
	private void BindListener() {
		statement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This needs an existing child at index 0, which onCreate guarantees; on an empty
				// flipper this call would throw.
				m_ViewFlipper.removeViewAt(0);
				m_ViewFlipper.addView(m_ActivityManager
						.startActivity(
								"",
								new Intent(AboutApp.this, ResponsibilityStatement.class))
						.getDecorView(), 0);
				// Index 0 is the only child, so this keeps the new view on screen whatever child
				// was displayed before.
				m_ViewFlipper.setDisplayedChild(0);
				// The end tabs use their own drawables (aboutl/aboutr and their select forms) and
				// the middle tabs share aboutm, so each selected state swaps in the matching
				// variant.
				statement.setBackgroundResource(R.drawable.aboutlselect);
				more.setBackgroundResource(R.drawable.aboutm);
				explain.setBackgroundResource(R.drawable.aboutm);
				about.setBackgroundResource(R.drawable.aboutr);

				statement.setTextColor(getResources().getColor(R.color.white));
				more.setTextColor(getResources().getColor(R.color.about));
				explain.setTextColor(getResources().getColor(R.color.about));
				about.setTextColor(getResources().getColor(R.color.about));
			}

		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewFlipper.removeViewAt(0);
				m_ViewFlipper.addView(m_ActivityManager
						.startActivity("",
								new Intent(AboutApp.this, MoreOptionsActivity.class))
						.getDecorView(), 0);
				m_ViewFlipper.setDisplayedChild(0);
				// When another tab is selected, the statement button uses dddd rather than an
				// aboutl drawable.
				statement.setBackgroundResource(R.drawable.dddd);
				more.setBackgroundResource(R.drawable.aboutmselect);
				explain.setBackgroundResource(R.drawable.aboutm);
				about.setBackgroundResource(R.drawable.aboutr);

				statement.setTextColor(getResources().getColor(R.color.about));
				more.setTextColor(getResources().getColor(R.color.white));
				explain.setTextColor(getResources().getColor(R.color.about));
				about.setTextColor(getResources().getColor(R.color.about));
			}

		});
		explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewFlipper.removeViewAt(0);
				m_ViewFlipper.addView(m_ActivityManager
						.startActivity(
								"",
								new Intent(AboutApp.this, IntroductionApp.class))
						.getDecorView(), 0);
				m_ViewFlipper.setDisplayedChild(0);
				statement.setBackgroundResource(R.drawable.dddd);
				more.setBackgroundResource(R.drawable.aboutm);
				explain.setBackgroundResource(R.drawable.aboutmselect);
				about.setBackgroundResource(R.drawable.aboutr);

				statement.setTextColor(getResources().getColor(R.color.about));
				more.setTextColor(getResources().getColor(R.color.about));
				explain.setTextColor(getResources().getColor(R.color.white));
				about.setTextColor(getResources().getColor(R.color.about));

			}

		});
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ViewFlipper.removeViewAt(0);
				m_ViewFlipper.addView(m_ActivityManager
						.startActivity("",
								new Intent(AboutApp.this, Introduction_ours.class))
						.getDecorView(), 0);
				m_ViewFlipper.setDisplayedChild(0);
				statement.setBackgroundResource(R.drawable.dddd);
				more.setBackgroundResource(R.drawable.aboutm);
				explain.setBackgroundResource(R.drawable.aboutm);
				about.setBackgroundResource(R.drawable.aboutrselect);

				statement.setTextColor(getResources().getColor(R.color.about));
				more.setTextColor(getResources().getColor(R.color.about));
				explain.setTextColor(getResources().getColor(R.color.about));
				about.setTextColor(getResources().getColor(R.color.white));

			}

		});
		// Finishing the group also ends the activity embedded in it.
		mainmenu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label must match the one passed to onPageEnd in onPause, or the page visit is not
		// paired.
		MobclickAgent.onPageStart("关于应用");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于应用");
		MobclickAgent.onPause(this);
	}

}
