/*
 * Collects a phone number and password, validates them locally and signs the user in through
 * LoginRequest. On success the returned User is handed to CloudWrenchUserManager, and the page
 * finishes with RESULT_OK. A successful registration started from here ends the page the same way.
 * The launch helpers open it from an Activity or a Fragment, with or without a request code.
 */
package com.ixvivio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.CloudWrenchActivity;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.bean.User;
import com.ixvivio.controller.PageName;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.LoginRequest;
import com.ixvivio.util.AnimationUtils;
import com.ixvivio.util.ViewUtils;

/**
 * 登录页
 */
@PageName("Login")
public class LoginActivity extends CloudWrenchActivity {
    /**
     * Used only to recognise the registration page's result in onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 101;   // 注册页的请求码
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView loginButton;
    private ProgressBar loginProgressBar;

    @Override
    public void onCreateBefore(Bundle savedInstanceState) {
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void findViews() {
        setTitle(R.string.login_title);
        this.phoneEditText = (EditText) findViewById(R.id.edit_loginActivity_phone);
        this.passwordEditText = (EditText) findViewById(R.id.edit_loginActivity_password);
        this.loginButton = (TextView) findViewById(R.id.button_loginActivity_login);
        this.loginProgressBar = (ProgressBar) findViewById(R.id.progress_loginActivity_login);
        // The progress bar stays hidden until a request is in flight.
        this.loginProgressBar.setVisibility(View.GONE);

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        findViewById(R.id.text_loginActivity_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is started for a result, so a successful sign-up can also close
                // this page.
                startActivityForResult(new Intent(getBaseContext(), RegisterActivity.class), REQUEST_CODE_REGISTER);
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void loadData() {
    }

    /**
     * Checks run in order and stop at the first failure: empty phone, then empty password, then a
     * password shorter than the resource minimum. Each failure shakes the field, focuses it, opens
     * the keyboard and shows a toast; only input that passes all checks is sent.
     */
    private void login() {
        // 检查手机号码是否填写
        String phone = phoneEditText.getEditableText().toString().trim();
        // Input is trimmed first, so a phone number made only of spaces counts as empty.
        if ("".equals(phone)) {
            AnimationUtils.shake(phoneEditText);
            phoneEditText.requestFocus();
            ViewUtils.openSoftInputMethod(getBaseContext(), phoneEditText);
            Toast.makeText(getBaseContext(), R.string.editEmpty_phone, Toast.LENGTH_SHORT).show();
        } else {
            // 检查密码是否填写
            String password = passwordEditText.getEditableText().toString().trim();
            if ("".equals(password)) {
                AnimationUtils.shake(passwordEditText);
                passwordEditText.requestFocus();
                ViewUtils.openSoftInputMethod(getBaseContext(), passwordEditText);
                Toast.makeText(getBaseContext(), R.string.editEmpty_password, Toast.LENGTH_SHORT).show();
            } else {
                // 检查密码位数
                int passwordMinLength = getResources().getInteger(R.integer.passwordMinLength);
                // With a minimum of 6, for example, a trimmed password of 5 characters is
                // rejected; the trimmed value is also what gets sent.
                if (password.length() < passwordMinLength) {
                    AnimationUtils.shake(passwordEditText);
                    passwordEditText.requestFocus();
                    ViewUtils.openSoftInputMethod(getBaseContext(), passwordEditText);
                    Toast.makeText(getBaseContext(), getString(R.string.editLengthError_password, passwordMinLength), Toast.LENGTH_SHORT).show();
                } else {
                    ViewUtils.closeSoftInputMethod(this);
                    // Swapping the button for the progress bar stops the user from submitting
                    // again while the request runs; both callbacks swap them back.
                    this.loginProgressBar.setVisibility(View.VISIBLE);
                    this.loginButton.setVisibility(View.GONE);
                    new LoginRequest(this, phone, password, new CloudWrenchResponseListener<User>() {
                        @Override
                        public void onCompleted(User result) {
                            LoginActivity.this.loginProgressBar.setVisibility(View.GONE);
                            LoginActivity.this.loginButton.setVisibility(View.VISIBLE);
                            // A null User without an error is treated as a failure, and the page
                            // stays open.
                            if (result != null) {
                                // 登录成功
                                CloudWrenchUserManager.with(getBaseContext()).login(result);

                                Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells a caller that used launchForResult that the user
                                // is now logged in.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, R.string.login_returnDataNull, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(CloudWrenchResponseError error) {
                            LoginActivity.this.loginProgressBar.setVisibility(View.GONE);
                            LoginActivity.this.loginButton.setVisibility(View.VISIBLE);
                            // The error object formats and shows its own message.
                            error.showToast(getBaseContext());
                        }
                    }).commit(this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REGISTER:
                // Only a successful registration closes this page; a cancelled one leaves the
                // login form open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * The plain launch helpers deliver no result; use launchForResult when the caller needs to
     * know whether the login succeeded.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void launch(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
    }

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), LoginActivity.class), requestCode);
    }
}
