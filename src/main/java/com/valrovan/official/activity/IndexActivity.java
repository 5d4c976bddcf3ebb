/*
 * First screen of the sign-in flow. It offers quick registration, account login, guest login when
 * enabled, and optional support contacts. Flags in OfficialConfig.AppConfig, read in initViews,
 * decide which buttons, title, logo and contact rows appear. Quick registration and account login
 * open another screen and finish this one, while guest login goes through the login presenter and
 * ends in onLoginSuccess. Leaving with the back key takes two presses within two seconds and
 * reports a login failure through CallbackHelper.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.mvp.presenter.LoginPresenterImpl;
import com.valrovan.official.mvp.login.IndexView;
import com.valrovan.official.mvp.login.LoginPresenter;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.UserBean;

/**
 * 入口窗口
 */
public class IndexActivity extends BaseActivity implements IndexView {
  
  private Button quickRegButton;
  private Button accountButton;
  private Button guestButton;
  private TextView qqText;
  private TextView weixinText;
  private TextView phoneText;
  private ImageView logoImage;
  private TextView titleText;
  
  private IndexClickListener listener;
  
  private LoginPresenter loginPresenter;
  
  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, IndexActivity.class));
  }
  
  public IndexActivity() {
    super();
    // Built in the constructor so initViews can attach it; the presenter is created only after the
    // views.
    listener = new IndexClickListener();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(layout("ln4_index"));
    initViews();
    
    loginPresenter = new LoginPresenterImpl(this, this);
  }
  
  @Override
  public void onBackPressed() {
    confirmQuit();
  }
  
  private void initViews() {
    titleText = (TextView) findViewById(id("ln4_index_title_txt"));
    quickRegButton = (Button) findViewById(id("ln4_index_quick_reg_btn"));
    accountButton = (Button) findViewById(id("ln4_index_account_btn"));
    guestButton = (Button) findViewById(id("ln4_index_guest_btn"));
    qqText = (TextView) findViewById(id("ln4_index_qq_txt"));
    weixinText = (TextView) findViewById(id("ln4_index_weixin_txt"));
    phoneText = (TextView) findViewById(id("ln4_index_phone_txt"));
    logoImage = (ImageView) findViewById(id("ln4_index_logo_img"));
    
    quickRegButton.setOnClickListener(listener);
    accountButton.setOnClickListener(listener);
    guestButton.setOnClickListener(listener);
    // 是否显示游客按钮
    if (!OfficialConfig.AppConfig.isGuest) {
      guestButton.setVisibility(View.GONE);
    }
    // 是否显示标题
    if (!OfficialConfig.AppConfig.isValroVan) {
      titleText.setVisibility(View.GONE);
    }
    // 是否显示 logo
    if (OfficialConfig.AppConfig.isHideAllValroVan) {
      // INVISIBLE keeps the logo's space, so the layout does not shift when the logo is hidden.
      logoImage.setVisibility(View.INVISIBLE);
    }
    
    // A contact row is clickable only when its value is non-null and non-empty; otherwise it is
    // removed with GONE.
    if(OfficialConfig.AppConfig.qq != null && !"".equals(OfficialConfig.AppConfig.qq)){
      qqText.setText(OfficialConfig.AppConfig.txt_qq +"："+OfficialConfig.AppConfig.qq);
      qqText.setOnClickListener(listener);
    }else{
      qqText.setVisibility(View.GONE);
    }
    
    if(OfficialConfig.AppConfig.weixin != null && !"".equals(OfficialConfig.AppConfig.weixin)){
      weixinText.setText(OfficialConfig.AppConfig.txt_weixin +"："+OfficialConfig.AppConfig.weixin);
      weixinText.setOnClickListener(listener);
    }else{
      weixinText.setVisibility(View.GONE);
    }
    if(OfficialConfig.AppConfig.phone != null && !"".equals(OfficialConfig.AppConfig.phone)){
      phoneText.setText(OfficialConfig.AppConfig.txt_phone +"："+OfficialConfig.AppConfig.phone);
      phoneText.setOnClickListener(listener);
    }else{
      phoneText.setVisibility(View.GONE);
    }
  }
  
  /** 记录最后一次按下返回按钮的时间 */
  private long lastBackTime;
  
  /**
   * <功能描述> 两秒内再次按返回键确认退出
   */
  private void confirmQuit() {
    // lastBackTime starts at 0, so the first press always shows the notice. A press at 10,000 ms
    // is stored, and a press at 11,500 is 1,500 ms later and quits. A press at 13,000 would
    // instead show the notice again and restart the window. A gap of exactly 2,000 ms still quits.
    if (System.currentTimeMillis() - lastBackTime > 2000) {
      Toast.makeText(this, string("ln4_index_quit_notice"), Toast.LENGTH_SHORT)
           .show();
      lastBackTime = System.currentTimeMillis();
    } else {
      // 执行回调
      CallbackHelper.onLoginFailure(-102, string("ln4_index_cancel"));
      
      // The failure callback with code -102 runs before this, so the abandoned login is reported
      // before the screen closes.
      finish();
    }
  }
  
  /**
   * 
   * <功能描述> 登录成功后，结束当前的登陆界面
   */
  @Override
  public void onLoginSuccess(UserBean userBean) {
    // checkCert runs on the signed-in user before the entry screen closes.
    checkCert(userBean);
    finish();
  }
  
  private class IndexClickListener implements View.OnClickListener {
    
    @Override
    public void onClick(View v) {
      // The registration and account buttons replace this screen by starting the next one and
      // finishing. The guest button keeps it open until onLoginSuccess.
      if (v.getId() == quickRegButton.getId()) {
        MobileRegistActivity.start(IndexActivity.this);
        finish();
      } else if (v.getId() == accountButton.getId()) {
        LoginActivity.start(IndexActivity.this);
        finish();
      } else if (v.getId() == guestButton.getId()) {
        loginPresenter.guestLogin();
      } else if (v.getId() == qqText.getId()) {
        copyAndNotify(OfficialConfig.AppConfig.qq, OfficialConfig.AppConfig.txt_qq);
      } else if (v.getId() == weixinText.getId()) {
        copyAndNotify(OfficialConfig.AppConfig.weixin, OfficialConfig.AppConfig.txt_weixin);
      } else if (v.getId() == phoneText.getId()) {
        callPhone(OfficialConfig.AppConfig.phone);
      }
    }
    
    // ////////////////////////////界面处理代码/////////////////////////////
    
    /**
     * <功能描述> 联系平台客服
     * 
     * @param phone
     */
    void callPhone(String phone) {
      // Hands the configured phone number to the inherited systemCall.
      systemCall(phone);
    }
    
    /**
     * <功能描述> 复制联系方式成功后，弹出成功提示
     * 
     * @param account
     * @param word
     */
    void copyAndNotify(String account, String word) {
      // 复制到剪贴板
      systemCopy(account);
      // 显示剪切板成功复制
      Toast.makeText(IndexActivity.this,
          IndexActivity.this.string("ln4_index_copied") + word, Toast.LENGTH_SHORT)
           .show();
    }
  }
}
