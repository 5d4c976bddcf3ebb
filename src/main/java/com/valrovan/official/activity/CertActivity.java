/*
 * Shows a real-name verification form driven by launch extras, and reports through CertResult how
 * the form closed. start packs the message, the two times and two flags into an Intent. onCreate
 * or onNewIntent copies them into fields, and initViews turns them into the back button, the
 * message and the remaining-time text. Submitting sends the name and ID number to CertPresenter,
 * which answers through onCertSuccess or showError. Every way of closing goes through the
 * overridden finish, which records the outcome and, in forced mode, asks for confirmation first.
 */
package com.valrovan.official.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.mvp.presenter.CertPresenter;
import com.valrovan.official.mvp.cert.CertView;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.vo.CertResult;

/**
 * 实名认证
 */
public class CertActivity extends BaseActivity implements CertView {
	
	/**
	 * Keys shared by start and the two readers below; if one side changes a key, the reader
	 * silently falls back to its default.
	 */
	private final static String EXTRA_TIME = "extra_time";
	private final static String EXTRA_CURRENT_TIME = "extra_current_time";
	private final static String EXTRA_MSG = "extra_msg";
	private final static String EXTRA_FORCE = "extra_force";
	private final static String EXTRA_SHOW_TIME = "extra_show_time";
	
	// 返回码
	
	private int resultCode = -1;
	
	CertPresenter presenter;
	
	// 退出确认对话框
	private AlertDialog.Builder dialogBuilder;
	
	/**
	 * time and currentTime must use the same clock, because initViews reads their difference as
	 * seconds.
	 */
	public static void start(Context context, String msg, long currentTime, long time, boolean isForce,
			boolean isShowTime) {
		Intent intent = new Intent(context, CertActivity.class);
		intent.putExtra(EXTRA_TIME, time);
		intent.putExtra(EXTRA_CURRENT_TIME, currentTime);
		intent.putExtra(EXTRA_MSG, msg);
		intent.putExtra(EXTRA_FORCE, isForce);
		intent.putExtra(EXTRA_SHOW_TIME, isShowTime);
		// singleTop 方式启动,已打开时通过 onNewIntent 传递新参数
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	private ImageButton backButton;
	private EditText nameEdit;
	private EditText certNumEdit;
	private Button submitButton;
	private TextView timeText;
	private TextView msgText;
	
	private String message;
	
	// 是否强制实名
	private boolean mIsForceCert;
	
	private long mForceTime;
	private long mCurrentTime;
	private boolean mIsShowTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("CertActivity", "onCreate");
		presenter = new CertPresenter(this, this);

		// Missing extras mean not forced, both times 0 and a hidden timer; with both times at 0
		// the screen shows zero time left.
		message = getIntent().getStringExtra(EXTRA_MSG);
		mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
		mForceTime = getIntent().getLongExtra(EXTRA_TIME, 0L);
		mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0L);
		mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
		setContentView(layout("ln_cert"));

		initViews();
		
		bindListeners();
		// One builder is kept for the whole activity, and finish attaches fresh buttons to it
		// before each show.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(string("ln4_cert_title"));
		dialogBuilder.setCancelable(false);//点击返回按钮或空白区域不会关闭
		
		
		Log.i("CertActivity", "onCreate mIsForceCert = "+ mIsForceCert);
		
	}
	
	/**
	 * 使用了singleTop模式，再次启动时在此处刷新参数
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		//把开启intent传递给当前Activity
		super.onNewIntent(intent);
		setIntent(intent);
		//获取启动参数
		Log.i("CertActivity", "CertActivity onNewIntent");
		// Same reads and defaults as onCreate. The layout is not set again, so initViews finds the
		// same views and the listeners from bindListeners stay attached.
		message = getIntent().getStringExtra(EXTRA_MSG);
		mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
		mForceTime = getIntent().getLongExtra(EXTRA_TIME, 0L);
		mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0L);
		mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
		Log.i("CertActivity", "CertActivity onNewIntent, mIsForceCert = "+ mIsForceCert);
		//重新初始化UI
		initViews();
	}
	
	/**
	 * Filled by onCertSuccess and passed on by finish; until a success they stay false and empty.
	 */
	boolean certAllowOnline = false;
	String certMessage = "";
	
	@Override
	protected void onDestroy() {
		Log.i("CertActivity", "onDestroy");
		super.onDestroy();
		
	}

	/**
	 * <功能描述> 初始化界面控件及显示内容
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(id("lnfusion_cert_back_ibtn"));
		nameEdit = (EditText) findViewById(id("lnfusion_cert_name_edt"));
		msgText = (TextView) findViewById(id("lnfusion_show_msg"));
		certNumEdit = (EditText) findViewById(id("lnfusion_cert_num_edt"));
		submitButton = (Button) findViewById(id("lnfusion_cert_submit_btn"));
		timeText = (TextView) findViewById(id("lnfusion_show_time"));
		
		//设置按钮
		if(mIsForceCert) {

			backButton.setVisibility(View.GONE);
		}else {

			backButton.setVisibility(View.VISIBLE);
		}
		
		msgText.setText(message);
		// Once the current time reaches the deadline, the timer reads zero and is shown even when
		// mIsShowTime is false. Otherwise the gap is split into minutes and seconds: a deadline of
		// 1000 and a current time of 850 leave 150, shown as 2 minutes 30 seconds.
		if(mCurrentTime >= mForceTime) {
			timeText.setText("剩余可试玩时间0分0秒");
			timeText.setVisibility(View.VISIBLE);
		}else {
			
			timeText.setText(
					String.format("剩余可试玩时间%s分%s秒", "" + (mForceTime - mCurrentTime) / 60L, "" + (mForceTime - mCurrentTime) % 60L));
			if (!mIsShowTime) {// 不显示认证时间
				timeText.setVisibility(View.GONE);
			} else {
				timeText.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindListeners() {
		CertClickListener listener = new CertClickListener();
		backButton.setOnClickListener(listener);
		submitButton.setOnClickListener(listener);
		
	}
	
	@Override
	public void finish() {
		
		// resultCode becomes 0 only in onCertSuccess, so this branch records a successful
		// verification.
		if(resultCode == 0) {
			// 记录认证通道是否关闭
			CertResult.certClose(true, mIsForceCert, certAllowOnline, certMessage);
		}else {

			//强制实名，弹窗询问
			if(mIsForceCert) {
				
				// The positive button does nothing, so the dialog closes and the form stays open.
				// The system back key also ends up here, because default back handling calls
				// finish.
				dialogBuilder.setPositiveButton(string("ln4_cert_yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//继续认证
					}
				});
				dialogBuilder.setNegativeButton(string("ln4_cert_no"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭通道
						CertResult.certClose(false, mIsForceCert, true, certMessage);
						// Calls the parent finish directly, since this class's finish would show
						// the dialog again.
						CertActivity.super.finish();
					}
				});
				dialogBuilder.show();
				
				// Skips super.finish, so the activity stays open until the negative button is
				// chosen.
				return;
			}else {
				//非强制，直接进行界面关闭
				// 记录认证通道没有关闭
				CertResult.certClose(false, mIsForceCert, true, certMessage);
			}
		}
		super.finish();
	}

	@Override
	public void quit() {
		finish();
	}

	@Override
	public void showProgressDialog() {
		
	}

	@Override
	public void hideProgressDialog() {
		
	}

	@Override
	public void showError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCertSuccess(String msg, boolean forceCert, boolean allowOnline, String message) {
		// Set before finish so that finish records a success instead of prompting. The stored
		// status is 2 for forced verification and 1 otherwise.
		resultCode = 0;
		OfficialConfig.CertStatusStore.setForce_cert_status(forceCert ? 2: 1);
		
		certAllowOnline = allowOnline;
		certMessage = message;

		finish();
	}

	private class CertClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are told apart by id. Submit sends the name, an empty second argument, the ID
			// number and "0" to the presenter.
			if (v.getId() == backButton.getId()) {
				finish();
			}else if(v.getId() == submitButton.getId()) {

				// 执行实名认证操作
				presenter.submitCert(nameEdit.getText().toString(), "", certNumEdit.getText().toString(), "0");
			}
		}

	}
}
