/*
 * Lets a user reset a forgotten password with an account and a verification code, and returns a
 * result code to the activity that started it. The constructor builds both presenters and the
 * click listener, so they exist before onCreate. onCreate builds the views and only then calls
 * forgetPresenter.init. The send-code button is driven through disableSendCode, showCountdown and
 * enableSendCode. onLoginRequest signs in through the login presenter, and onLoginSuccess closes
 * with RESULT_SUCCESS, while both back paths close with RESULT_CANCEL.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.mvp.presenter.ForgetPasswordPresenterImpl;
import com.valrovan.official.mvp.presenter.LoginPresenterImpl;
import com.valrovan.official.mvp.forget.ForgetPasswordPresenter;
import com.valrovan.official.mvp.forget.ForgetPasswordView;
import com.valrovan.official.mvp.login.IndexView;
import com.valrovan.official.mvp.login.LoginPresenter;
import com.valrovan.official.common.OfficialConfig;
import com.valrovan.official.vo.UserBean;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements
    ForgetPasswordView, IndexView {
  
  private ImageButton backButton;
  private EditText accountEdit;
  private EditText passwordEdit;
  private CheckBox showPasswordCheck;
  private EditText codeEdit;
  private Button sendCodeButton;
  private Button submitButton;
  private TextView tipsText;
  private TextView qqText;
  private TextView weixinText;
  private TextView phoneText;
  
  private ForgetPasswordClickListener listener;
  private ForgetPasswordPresenter forgetPresenter;
  private LoginPresenter loginPresenter;
  
  /**
   * Passed to startActivityForResult so the caller can match this screen in onActivityResult.
   * RESULT_CANCEL has the same value, 0, as Activity.RESULT_CANCELED.
   */
  protected static final int REQUEST_CODE = 0x000b;
  protected static final int RESULT_SUCCESS = 0x0001;
  protected static final int RESULT_CANCEL = 0x0000;
  
  public static void start(Activity activity) {
    activity.startActivityForResult(
        new Intent(activity, ForgetPasswordActivity.class), REQUEST_CODE);
  }
  
  @Override
  public void onBackPressed() {
    // Goes through the listener so the system back key, like the back button, sets RESULT_CANCEL
    // before finishing.
    listener.closeActivity();
  }
  
  public ForgetPasswordActivity() {
    super();
    // Created here rather than in onCreate, so onBackPressed and initViews can rely on a non-null
    // listener.
    listener = new ForgetPasswordClickListener();
    forgetPresenter = new ForgetPasswordPresenterImpl(this, this);
    loginPresenter = new LoginPresenterImpl(this, this);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(layout("ln4_forget_password"));
    initViews();
    // init runs after initViews, so the buttons it may update are already found and bound.
    forgetPresenter.init();
  }
  
  private void initViews() {
    backButton = (ImageButton) findViewById(id("ln4_forget_password_back_ibtn"));
    accountEdit = (EditText) findViewById(id("ln4_forget_password_accout_edt"));
    passwordEdit = (EditText) findViewById(id("ln4_forget_password_psw_edt"));
    showPasswordCheck = (CheckBox) findViewById(id("ln4_forget_password_psw_chk"));
    codeEdit = (EditText) findViewById(id("ln4_forget_password_code_edt"));
    sendCodeButton = (Button) findViewById(id("ln4_forget_password_code_btn"));
    submitButton = (Button) findViewById(id("ln4_forget_password_submit_btn"));
    qqText = (TextView) findViewById(id("ln4_forget_password_qq_txt"));
    weixinText = (TextView) findViewById(id("ln4_forget_password_weixin_txt"));
    phoneText = (TextView) findViewById(id("ln4_forget_password_phone_txt"));
    tipsText = (TextView) findViewById(id("ln4_forget_password_tips_txt"));
    
    backButton.setOnClickListener(listener);
    showPasswordCheck.setOnCheckedChangeListener(listener);
    sendCodeButton.setOnClickListener(listener);
    submitButton.setOnClickListener(listener);
    
    // Each contact row is shown and clickable only when its value is non-null and non-empty.
    // Otherwise it is removed with GONE, so onClick never receives a click from it.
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
    // With no contact rows left, the tips label becomes INVISIBLE rather than GONE, so it still
    // keeps its space in the layout.
    if(qqText.getVisibility() == View.GONE
        && weixinText.getVisibility() == View.GONE
        && phoneText.getVisibility() == View.GONE){
      tipsText.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * 
   * <功能描述> 显示验证码按钮不可点击
   */
  @Override
  public void disableSendCode() {
    sendCodeButton.setEnabled(false);
  }
  
  /**
   * 
   * <功能描述> 显示倒计时
   * 
   * @param second
   */
  @Override
  public void showCountdown(int second) {
    // Only the label changes here; the button stays disabled until enableSendCode restores its
    // text and enables it.
    this.sendCodeButton.setText("  " + second + "s  ");
  }
  
  /**
   * 
   * <功能描述> 显示验证码按钮可点击
   */
  @Override
  public void enableSendCode() {
    sendCodeButton.setText(string("ln4_forget_password_send_code"));
    sendCodeButton.setEnabled(true);
  }
  
  /**
   * 
   * <功能描述> 模拟登陆
   */
  @Override
  public void onLoginRequest(String account, String password) {
    // Builds credentials with type 11 and hands them to the login presenter; a success comes back
    // through onLoginSuccess.
    UserBean userBean = new UserBean();
    userBean.setAccount(account);
    userBean.setPassword(password);
    userBean.setType(11);
    loginPresenter.login(userBean);
  }
  
  /**
   * 
   * <功能描述> 登录成功后，结束当前的界面
   */
  @Override
  public void onLoginSuccess(UserBean userBean) {
    // checkCert runs first, and the result is set before finish so the caller receives
    // RESULT_SUCCESS.
    checkCert(userBean);
    setResult(RESULT_SUCCESS);
    finish();
  }
  
  private class ForgetPasswordClickListener implements View.OnClickListener,
      CompoundButton.OnCheckedChangeListener {
    
    // 实现OnCheckedChangeListener 监测选中变化
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // When checked, the password shows as plain text; when unchecked, it is masked again.
      if (buttonView.getId() == showPasswordCheck.getId()) {
        passwordEdit
            .setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                .getInstance() : PasswordTransformationMethod.getInstance());
      }
    }
    
    // 实现OnClickListener
    @Override
    public void onClick(View v) {
      // Views are matched by id in this order. A contact row reaches this method only if initViews
      // gave it this listener.
      if (v.getId() == backButton.getId()) {
        closeActivity();
      } else if (v.getId() == sendCodeButton.getId()) {
        requestCode();
      } else if (v.getId() == submitButton.getId()) {
        submitForm();
      } else if (v.getId() == phoneText.getId()) {
        callPhone(OfficialConfig.AppConfig.phone);
      } else if (v.getId() == qqText.getId()) {
        copyAndNotify(OfficialConfig.AppConfig.qq, OfficialConfig.AppConfig.txt_qq);
      } else if (v.getId() == weixinText.getId()) {
        copyAndNotify(OfficialConfig.AppConfig.weixin, OfficialConfig.AppConfig.txt_weixin);
      }
    }
    
    // ////////////////////////////界面处理代码/////////////////////////////
    
    /**
     * <功能描述> 关闭当前界面
     */
    void closeActivity() {
      // The result is set before finish, so both the back button and the back key return
      // RESULT_CANCEL.
      setResult(RESULT_CANCEL);
      finish();
    }

    /**
     * <功能描述> 请求验证码
     */
    void requestCode() {
      forgetPresenter.requestCode(accountEdit.getText().toString());
    }

    /**
     * <功能描述> 提交表单
     */
    void submitForm() {
      // The presenter receives the account, the code and the new password, in that order.
      forgetPresenter.resetPassword(accountEdit.getText().toString(), codeEdit.getText()
                     .toString(), passwordEdit.getText().toString());
    }
    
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
      Toast.makeText(
          ForgetPasswordActivity.this,
          ForgetPasswordActivity.this.string("ln4_forget_password_copied")
              + word, Toast.LENGTH_SHORT).show();
    }
    
  }
}
