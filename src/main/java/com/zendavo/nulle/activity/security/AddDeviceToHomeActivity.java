/*
 * A bottom-anchored selection sheet that returns the user's choice to the activity that started
 * it. On create the window is resized to full width and one third of the screen height, and the
 * "position" extra is kept. Tapping rl_bianji or rl_shanchu returns RESULT_OK with a code string
 * and that position unchanged. Cancel closes with no result set. Every path ends in finish(),
 * which plays the exit animation.
 */
package com.zendavo.nulle.activity.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.TitleUtils;

public class AddDeviceToHomeActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_bianji;
	private RelativeLayout rl_shanchu;
	private ImageView fgx;
	private Button button_cancle;
    private TextView tv_bj;
    private TextView tv_del;
	private String position;
	private static int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_adddevicetohome);
		TitleUtils.setStatusTextColor(true, this);
		// getStringExtra returns null when the caller sent no "position", and that null is then
		// passed back unchanged in the result.
		position = getIntent().getStringExtra("position");
		init();
	}

	private void init() {
		// For example, a 1920 px display gives a window height of 640 px and a cancel button
		// height of 640 / 6 = 106 px.
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.height = screenHeight/3;
		this.getWindow().setAttributes(params);
		button_cancle = findViewById(R.id.button_cancle);
		rl_bianji = findViewById(R.id.rl_bianji);
		rl_shanchu = findViewById(R.id.rl_shanchu);
		tv_bj = findViewById(R.id.tv_bj);
		tv_bj.setText("添加房间");
		tv_del = findViewById(R.id.tv_del);
		fgx = findViewById(R.id.fgx);
		button_cancle.setOnClickListener(this);		
		rl_bianji.setOnClickListener(this);
		rl_shanchu.setOnClickListener(this);
		// Derived from params.height, so it must run after the window attributes are set above.
		button_cancle.setHeight(params.height/6);
		fgx.setVisibility(View.GONE);
		rl_bianji.setBackgroundResource(R.drawable.dialog_cancle_bg);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.dialog_phone_exit);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// No setResult here, so the caller receives Android's default RESULT_CANCELED with null
		// data.
		case R.id.button_cancle:
			finish();
			break;		
		// The caller tells the two options apart only by the code string, "1" here and "2" below.
		case R.id.rl_bianji:
			intent.putExtra("code", "1");
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_shanchu:
			intent.putExtra("code", "2");
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
