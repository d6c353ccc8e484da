/*
 * Shows and saves the alert settings: sound, vibration, a master alert switch, a ring time in
 * seconds and a ring count. onCreate loads each value from the preferences file into the widgets,
 * then attaches listeners. Every checkbox click and every valid edit writes its key through one
 * shared editor and commits at once. onClick keeps the three checkboxes in step: the master box is
 * cleared when sound and vibration both end up off, and turning either of them on checks it.
 * Touching the screen or pressing Enter in a number field hides the keyboard by moving focus to a
 * spare layout.
 */
package com.melvino.xync.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvino.xync.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Setting extends BasicActivity implements View.OnClickListener {
	public static final String SP_NAME = "xync_sp";
	public static final String  NEED_SOUND = "need_sound";
    public static final String  NEED_VIBRATOR = "NEED_VIBRATOR";
    public static final String  NEED_CLOSE_SOUND = "XYNC_NEED_CLOSE_SOUND";
    public static final String  HINT_NUMS = "XYNC_HINT_NUMS";
    public static final String  HINT_TIME = "XYNC_HINT_TIME";
	private static final Integer ON = 0;
	private static final Integer OFF = 1;
	/**
	 * In-memory copies of the sound and vibration flags. onClick decides each toggle from these
	 * rather than from the checkbox state, so they must match the boxes and the stored values.
	 */
	boolean sound = true;
	boolean vibrator = true;
	boolean close = true;
	Button mainmenuBtn;
	CheckBox soundBox;
	CheckBox shockBox;
	CheckBox closeBox;
	EditText closeTime;
	EditText closeNums;
	SharedPreferences preferences;
	/**
	 * One editor for the whole screen; each handler commits right after its puts.
	 */
	SharedPreferences.Editor editor;
	HashMap<String,Integer> map = new HashMap<String, Integer>();
	/**
	 * Takes focus in hideSoft so that the number fields lose it.
	 */
	private LinearLayout temp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.setting);
		// MODE_PRIVATE keeps the file private to this app, so other screens must read the same SP_NAME
		// and keys to see these values.
		preferences = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		editor = preferences.edit();
		
		mainmenuBtn = (Button)findViewById(R.id.mainmenu_btn);
		shockBox = (CheckBox)findViewById(R.id.shock_box);
		soundBox = (CheckBox)findViewById(R.id.sound_box);
		closeBox = (CheckBox)findViewById(R.id.close_box);
		
		closeTime = (EditText)findViewById(R.id.close_time);
		closeTime.addTextChangedListener(new CloseTimeEditListener());
		closeTime.setOnKeyListener(new EditKeyListner());
		closeNums = (EditText)findViewById(R.id.close_hint_nums);
		closeNums.addTextChangedListener(new CloseNumsEditListener());
		closeNums.setOnKeyListener(new EditKeyListner());
		temp = (LinearLayout)findViewById(R.id.temp_layout);
		// Sound and vibration default to on when their keys are not stored yet.
		this.sound = preferences.getBoolean(NEED_SOUND, true);
		this.vibrator = preferences.getBoolean(NEED_VIBRATOR, true);
		soundBox.setChecked(sound);
		shockBox.setChecked(vibrator);
		
		boolean need_close = preferences.getBoolean(NEED_CLOSE_SOUND, true);
		closeBox.setChecked(need_close);
		
		// Defaults are 40 seconds and 1 ring when nothing is stored; both lie inside the 120 and 9
		// limits the watchers enforce.
		int hint_time = preferences.getInt(HINT_TIME, 40);
		// The watcher attached above runs on this setText, so loading the stored value validates
		// it and commits it again; the same holds for closeNums below.
		closeTime.setText(hint_time+"");
		closeTime.setEnabled(true);
		
		int hint_nums = preferences.getInt(HINT_NUMS, 1);
		closeNums.setText(hint_nums+"");
		closeNums.setEnabled(true);
		
		
		mainmenuBtn.setOnClickListener(new BtnListener());
		soundBox.setOnClickListener(this);
		shockBox.setOnClickListener(this);
		closeBox.setOnClickListener(this);
	}
	/**
	 * Finishes the screen instead of building a menu; returning false means no options menu is
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		finish();
		return false;
	}
	
	/**
	 * Handles only the back-to-menu button, which just finishes this activity.
	 */
	class BtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.mainmenu_btn:
				finish();
				break;
			}
			
		}
		
	}
	
	//按keyEvent时隐藏软键盘
		private void hideSoft(){
			// Hides the keyboard for whichever view has focus, then makes temp focusable and moves
			// focus to it so the field's cursor goes away; with no focused view only the focus
			// move runs.
			if(getCurrentFocus()!=null){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			temp.setFocusable(true);
			temp.requestFocus();
		}
		//按屏幕时隐藏软键盘
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Activity.onTouchEvent only sees touches that no view consumed, and only the first
			// touch of a gesture hides the keyboard; the event still goes on to the default
			// handler.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				hideSoft();
			}
			return super.onTouchEvent(event);
		}
		/**
		 * Consumes Enter in both number fields so it hides the keyboard instead of reaching the
		 * field; other keys return false and are handled as usual.
		 */
		class EditKeyListner implements View.OnKeyListener{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch(keyCode){
				case KeyEvent.KEYCODE_ENTER:
					hideSoft();
					handled = true;
					break;
				}
				return handled;
			}
			
		}
		
	/**
	 * Works from the sound and vibrator fields, not the box state; each branch updates the fields,
	 * sets the boxes to match and commits.
	 */
	@Override
	public void onClick(View v) {
		int box_id = v.getId();
		switch(box_id){
		case R.id.sound_box:
			// Turning sound on also checks the master box, since at least one alert is now on.
			if(!sound){//没有声音！点击之后-->有声音
				closeBox.setChecked(true);
				soundBox.setChecked(true);
				this.editor.putBoolean(NEED_SOUND, true);
				this.editor.putBoolean(NEED_CLOSE_SOUND, true);
				
				this.sound = !sound;
				this.editor.putBoolean(NEED_SOUND, sound);
			}else{//有声音~点击之后
				// Turning sound off while vibration is already off leaves no alert, so the master
				// box is cleared; with vibration on, the master box stays as it is.
				if(sound&&!vibrator){
					closeBox.setChecked(false);
					this.editor.putBoolean(NEED_CLOSE_SOUND, false);
				}
				sound = !sound;
				this.editor.putBoolean(NEED_SOUND, sound);
			}
			this.editor.commit();
			break;
		case R.id.shock_box:
			if(!vibrator){//没有震动！点击之后-->有震动
				shockBox.setChecked(true);
				closeBox.setChecked(true);
				this.editor.putBoolean(NEED_VIBRATOR, true);
				this.editor.putBoolean(NEED_CLOSE_SOUND, true);
				
				vibrator = !vibrator;
				this.editor.putBoolean(NEED_VIBRATOR, vibrator);
			}else{//有震动~点击之后
				// Mirror of the sound case: clearing vibration while sound is off clears the
				// master box.
				if(!sound&&vibrator){
					closeBox.setChecked(false);
					this.editor.putBoolean(NEED_CLOSE_SOUND, false);
				}
				vibrator = !vibrator;
				this.editor.putBoolean(NEED_VIBRATOR, vibrator);
			}
			this.editor.commit();
			break;
		case R.id.close_box:
			// With both alerts off, the master box turns all three on; in any other state it turns
			// all three off. For example, with sound on and vibration off, a click stores false
			// for all three keys.
			if(!sound&&!vibrator){
				sound = true;
				vibrator = true;
				if(sound||vibrator){
					closeBox.setChecked(true);
					soundBox.setChecked(true);
					shockBox.setChecked(true);
					this.editor.putBoolean(NEED_SOUND, true);
					this.editor.putBoolean(NEED_CLOSE_SOUND, true);
					this.editor.putBoolean(NEED_VIBRATOR, true);
					close = !close;
					
				}
				
			}else{
				sound = false;
				vibrator = false;
				if(!sound&&!vibrator){
					closeBox.setChecked(false);
					soundBox.setChecked(false);
					shockBox.setChecked(false);
					
					this.editor.putBoolean(NEED_SOUND, sound);
					// NEED_CLOSE_SOUND takes sound's value, which is false on this path.
					this.editor.putBoolean(NEED_CLOSE_SOUND, sound);
					this.editor.putBoolean(NEED_VIBRATOR, vibrator);
					close = !close;
					
				}
			}
			this.editor.commit();
			break;
		}
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟统计用户使用情况
		MobclickAgent.onPageStart("设置页面");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟统计用户使用情况
		MobclickAgent.onPageEnd("设置页面");
		MobclickAgent.onPause(this);
	}
	
	private class CloseTimeEditListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String time = closeTime.getText().toString();
			int seconds ;
			// Empty text only shows a toast and saves nothing, so the last valid value stays
			// stored.
			if(time==null||time.equals("")){
				Toast.makeText(Setting.this, R.string.no_empty_text, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				seconds = Integer.parseInt(time);
				// A value over 120 is rejected by clearing the field; that setText runs this
				// watcher again with empty text, which also shows the empty-text toast.
				if(seconds>120){
					Toast.makeText(Setting.this, "响铃时间不能超过120秒", Toast.LENGTH_SHORT).show();
					closeTime.setText("");
					return;
				}
			}catch(Exception e){
				// The field takes digits only, so text that does not parse as an int, such as
				// "99999999999", is over 120 too.
				Toast.makeText(Setting.this, "响铃时间不能超过120秒", Toast.LENGTH_SHORT).show();
				closeTime.setText("");
				return;
			}
			// Only 0 to 120 gets here. For example, typing 4 then 5 saves 4 and then 45.
			editor.putInt(HINT_TIME, seconds);
			editor.commit();
		}
		
		
	}
	private class CloseNumsEditListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String nums = closeNums.getText().toString();
			int times ;
			if(nums==null||nums.equals("")){
				Toast.makeText(Setting.this, R.string.no_empty_text, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				times = Integer.parseInt(nums);
				// Same scheme as the ring time with a limit of 9. For example, typing 1 saves 1;
				// adding 2 makes 12, which is cleared, and 1 stays stored.
				if(times>9){
					Toast.makeText(Setting.this, "响铃次数设置不能超过9次", Toast.LENGTH_SHORT).show();
					closeNums.setText("");
					return;
				}
			}catch(Exception e){
				// Unparseable text (digits only) is over 9 too.
				Toast.makeText(Setting.this, "响铃次数设置不能超过9次", Toast.LENGTH_SHORT).show();
				closeNums.setText("");
				return;
			}
			editor.putInt(HINT_NUMS, times);
			editor.commit();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		
	}
}
