/*
 * Registration screen that checks the phone, nickname, password and repeated password fields in
 * order, and sends a RegisterRequest once all of them pass. inputVerify stops at the first failing
 * field, shaking it, focusing it, opening the keyboard and showing a toast, so each tap reports
 * only one problem. register swaps the button for a progress bar while the request runs, and swaps
 * them back on either outcome. A non-null user from the server is logged in through
 * CloudWrenchUserManager, and the screen finishes with RESULT_OK.
 */
package com.ixvivio.activity;

import android.os.Bundle;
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
import com.ixvivio.net.request.RegisterRequest;
import com.ixvivio.util.AnimationUtils;
import com.ixvivio.util.ViewUtils;

/**
 * 注册页
 */
@PageName("Register")
public class RegisterActivity extends CloudWrenchActivity {
    private EditText phoneEditText;
    private EditText nickNameEditText;
    private EditText passwordEditText;
    private EditText password2EditText;

    private TextView registerButton;
    private ProgressBar registerProgressBar;

    @Override
    public boolean parseParams(Bundle savedInstanceState) {
        // Needs no launch extras, so it accepts every launch.
        return true;
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    public void findViews() {
        setTitle(R.string.register_title);
        phoneEditText = (EditText) findViewById(R.id.edit_registerActivity_phone);
        nickNameEditText = (EditText) findViewById(R.id.edit_registerActivity_nickName);
        passwordEditText = (EditText) findViewById(R.id.edit_registerActivity_password);
        password2EditText = (EditText) findViewById(R.id.edit_registerActivity_password2);
        registerButton = (TextView) findViewById(R.id.button_registerActivity_register);
        registerProgressBar = (ProgressBar) findViewById(R.id.progress_registerActivity_register);
        // Hidden until register starts a request.
        registerProgressBar.setVisibility(View.INVISIBLE);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs on every tap, and only input that passes every check reaches
                // register.
                inputVerify();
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
     * 检查输入数据的合法性
     */
    private void inputVerify() {
        //检查手机号码合法性
        String phone = phoneEditText.getEditableText().toString().trim();
        // The value is trimmed first, so input made only of spaces counts as empty.
        if ("".equals(phone)) {
            AnimationUtils.shake(phoneEditText);
            phoneEditText.requestFocus();
            ViewUtils.openSoftInputMethod(getBaseContext(), phoneEditText);
            Toast.makeText(getBaseContext(), R.string.editEmpty_phone, Toast.LENGTH_SHORT).show();
        } else {
            // The nickname is only checked for being non-empty; it has no length rule.
            String nickName = nickNameEditText.getEditableText().toString().trim();
            if ("".equals(nickName)) {
                AnimationUtils.shake(nickNameEditText);
                nickNameEditText.requestFocus();
                ViewUtils.openSoftInputMethod(getBaseContext(), nickNameEditText);
                Toast.makeText(getBaseContext(), R.string.editHint_nickName, Toast.LENGTH_SHORT).show();
            } else {
                //检查密码合法性
                String password = passwordEditText.getEditableText().toString().trim();
                if ("".equals(password)) {
                    AnimationUtils.shake(passwordEditText);
                    passwordEditText.requestFocus();
                    ViewUtils.openSoftInputMethod(getBaseContext(), passwordEditText);
                    Toast.makeText(getBaseContext(), R.string.editEmpty_password, Toast.LENGTH_SHORT).show();
                } else {
                    // The minimum comes from an integer resource. With a minimum of 6, "abc12" has
                    // 5 characters after trimming and fails here, and the toast is formatted with
                    // that minimum.
                    int passwordMinLength = getResources().getInteger(R.integer.passwordMinLength);
                    if (password.length() < passwordMinLength) {
                        AnimationUtils.shake(passwordEditText);
                        passwordEditText.requestFocus();
                        ViewUtils.openSoftInputMethod(getBaseContext(), passwordEditText);
                        Toast.makeText(getBaseContext(), getString(R.string.editLengthError_password, passwordMinLength), Toast.LENGTH_SHORT).show();
                    } else {
                        //再次验证密码
                        String password2 = password2EditText.getEditableText().toString().trim();
                        // The repeated password gets the same empty and length checks as the first
                        // one before the two are compared.
                        if ("".equals(password2)) {
                            AnimationUtils.shake(password2EditText);
                            password2EditText.requestFocus();
                            ViewUtils.openSoftInputMethod(getBaseContext(), password2EditText);
                            Toast.makeText(getBaseContext(), R.string.editEmpty_repeatPassword, Toast.LENGTH_SHORT).show();
                        } else if (password2.length() < passwordMinLength) {
                            AnimationUtils.shake(password2EditText);
                            password2EditText.requestFocus();
                            ViewUtils.openSoftInputMethod(getBaseContext(), password2EditText);
                            Toast.makeText(getBaseContext(), getString(R.string.editLengthError_password, passwordMinLength), Toast.LENGTH_SHORT).show();
                        } else if (!password.equals(password2)) {
                            // Only reached when both passwords are long enough. Both fields shake,
                            // but focus and keyboard are left as they are.
                            AnimationUtils.shake(passwordEditText);
                            AnimationUtils.shake(password2EditText);
                            Toast.makeText(getBaseContext(), R.string.editError_passwordConflict, Toast.LENGTH_SHORT).show();
                        } else {
                            //通过验证
                            ViewUtils.closeSoftInputMethod(this);
                            // The trimmed values are sent, so spaces typed at either end of the
                            // password are not part of the registered password.
                            register(phone, password, nickName);
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册用户
     *
     * @param phone    手机号码
     * @param password 密码
     * @param nickName 昵称
     */
    private void register(String phone, String password, String nickName) {
        // The button is hidden while the request runs, so it cannot be tapped again until a
        // response arrives.
        registerProgressBar.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.INVISIBLE);
        new RegisterRequest(this, phone, password, nickName, new CloudWrenchResponseListener<User>() {

            @Override
            public void onCompleted(User user) {
                RegisterActivity.this.registerProgressBar.setVisibility(View.INVISIBLE);
                RegisterActivity.this.registerButton.setVisibility(View.VISIBLE);

                // A null user counts as a failure: the screen stays open with the button back, and
                // a toast explains it.
                if (user != null) {
                    // The user is logged in first; RESULT_OK then tells the caller that
                    // registration succeeded before this screen closes.
                    CloudWrenchUserManager.with(getBaseContext()).login(user);
                    Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.register_returnDataNull, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(CloudWrenchResponseError error) {
                RegisterActivity.this.registerProgressBar.setVisibility(View.INVISIBLE);
                RegisterActivity.this.registerButton.setVisibility(View.VISIBLE);

                // The error formats its own toast message; the form keeps what was typed, so the
                // user can retry at once.
                error.showToast(getBaseContext());
            }
        }).commit(this);
    }
}
