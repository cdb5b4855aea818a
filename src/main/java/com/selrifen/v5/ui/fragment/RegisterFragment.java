/*
 * Collects a username, email and password for a new account and checks them on the device. It then
 * registers the account and logs in at once with the same credentials. A click on the register
 * button runs doRegister. doRegister checks the fields in a fixed order and either marks the first
 * bad one or calls register. A successful register response passes the returned username and the
 * typed password to login, and login's success goes to loginSuccess. loginSuccess saves the
 * session in encryptedPreferences, posts a result on the event bus and closes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterFragment extends BaseFragment {
    private static final String TAG = RegisterFragment.class.getSimpleName();

    private EditText editUserName;
    private EditText editEmail;
    private TextInputEditText editPassword;
    private TextInputEditText editConfirmPassword;
    private TextInputLayout editPasswordLayout;
    private TextInputLayout editConfirmPasswordLayout;
    private Button btnRegister;

    private NetworkOperator networkOperator;

    private int firstLogin;

    /**
     * Created non-cancelable, so the user cannot dismiss it while a request runs. register and
     * login share it around their network calls.
     */
    private ProgressDialog progressDialog;

    /**
     * Saved with the session and copied into the login result; login resets it before each
     * request.
     */
    private String loginType = "login_appota";

    private FirebaseAnalytics mFirebaseAnalytics;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * Builds networkOperator and progressDialog, which register and login use, and the analytics
     * instance that loginSuccess passes on.
     */
    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin",0);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void loadData() {

    }

    /**
     * Inflates the layout and looks up each field by id. The only listener is on the register
     * button, so validation runs on click, not while typing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register,container,false);
        ButterKnife.bind(this,mParent);

        editUserName = ButterKnife.findById(mParent,R.id.com_gamota_edit_username);
        editPasswordLayout = ButterKnife.findById(mParent,R.id.com_gamota_editPasswordLayout);
        editPassword = ButterKnife.findById(mParent,R.id.com_gamota_editPassword);
        editConfirmPasswordLayout = ButterKnife.findById(mParent,R.id.com_gamota_editConfirmPasswordLayout);
        editConfirmPassword = ButterKnife.findById(mParent,R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent,R.id.com_gamota_edit_email);
        btnRegister = ButterKnife.findById(mParent,R.id.com_gamota_btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
        return mParent;
    }

    /**
     * The checks run in order and stop at the first failure, which gets focus and an error, so one
     * click sets at most one error. The username must be 6 to 16 characters inclusive: 5
     * characters fails, 6 passes, 17 fails. The password needs at least 6 characters and no
     * whitespace. The email must be non-empty and match Patterns.EMAIL_ADDRESS. The confirmation
     * must equal the password exactly.
     */
    private void doRegister(){

        // matches any whitespace character in the password
        Pattern p = Pattern.compile("\\s");

        // The matcher is built up front but is only evaluated once every earlier check has passed.
        Matcher emailMatch = Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString());

        if (editUserName.getText().toString().length() < 6 || editUserName.getText().toString().length() > 16){
            // setFocusableInTouchMode lets requestFocus move focus to the field while the device
            // is in touch mode.
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
        } else if (editPassword.getText().toString().length() < 6){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            // Password errors go on the TextInputLayout wrappers, while username and email errors
            // go on the EditText itself.
            editPasswordLayout.setError(mContext.getString(R.string.password_characters));
        } else if (p.matcher(editPassword.getText().toString()).find()){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPasswordLayout.setError(mContext.getString(R.string.password_contain_white_space));
        } else if(TextUtils.isEmpty(editEmail.getText().toString()) ){
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_empty));
        } else if(!emailMatch.matches()){
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_invalid));
        } else if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString()) ){
            editConfirmPassword.setFocusableInTouchMode(true);
            editConfirmPassword.requestFocus();
            editConfirmPasswordLayout.setError(mContext.getString(R.string.password_not_match));
        } else {
            register();
        }

    }

    /**
     * When offline it shows only a toast and sends no request. Otherwise it shows the dialog and
     * sends the three raw field values, with TAG passed to the callback.
     */
    private void register(){
        if (!Util.isNetworkConnected(mContext)){
            showErrorDefault();
        } else {
            showDialog();
            networkOperator.register(editUserName.getText().toString(),
                    editPassword.getText().toString(),
                    editEmail.getText().toString()
                    , new CancelableCallback<ResponseBody>(TAG) {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            dimissDialog();
                            JSONObject jsonObject = JsonUtil.getResponseData(response);

                            // If getResponseData yields null, the callback ends after dismissing
                            // the dialog and shows no message.
                            if (jsonObject != null) {
                                try {
                                    boolean status = jsonObject.getBoolean("status");
                                    int code = jsonObject.getInt("error_code");
                                    // Success needs status true and error_code 0 together. For
                                    // example, status true with error_code 3 shows the server's
                                    // message instead. A missing key throws JSONException, which
                                    // is caught below as the default error.
                                    if (status && code == 0) {
                                        // The username comes from the response rather than the
                                        // input field, while the password is read again from the
                                        // field.
                                        login(jsonObject.getString("username"),editPassword.getText().toString());
                                    } else {
                                        showErrorWithMessage(jsonObject.getString("message"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorDefault();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dimissDialog();
                            error.printStackTrace();
                            showErrorDefault();
                        }
                    });
        }
    }

    /**
     * Unlike register, the offline case here shows a dialog with the no-network string instead of
     * a toast. The callback uses the same status and error_code test, then hands the payload to
     * loginSuccess. Any exception thrown there, including a missing key, is caught and shown as
     * the default error.
     */
    private void login(String userName,String password) {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }

        showDialog();
        // Set here so the stored session and the posted result always carry this value.
        loginType = "login_appota";
        networkOperator.login(userName, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);

                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            // The session fields may sit inside a data object or at the top level.
                            // In both shapes, loginSuccess receives the object that holds
                            // access_token, user_id, username and email.
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(jsonObject);
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();

                showErrorDefault();
            }
        });
    }

    /**
     * All four keys are read while the editor chain is built, before apply. A missing key
     * therefore throws before anything is written, and apply itself saves asynchronously. The
     * result object repeats the same fields plus the package name and is posted with the tag
     * LoginSuccess for subscribers. Tracking the sign-up happens before the post, and the host
     * activity is finished last.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit().putString("accessToken",
                jsonObject.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName",
                        jsonObject.getString("username"))
                .putString("userEmail",
                        jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult gmoUserLoginResult = new GMOUserLoginResult();
        gmoUserLoginResult.setUserName(jsonObject.getString("username"));
        gmoUserLoginResult.setLoginType(loginType);
        gmoUserLoginResult.setUserId(jsonObject.getString("user_id"));
        gmoUserLoginResult.setEmail(jsonObject.getString("email"));
        gmoUserLoginResult.setAccessToken(jsonObject.getString("access_token"));
        gmoUserLoginResult.setPackageName(mContext.getPackageName());

        GMOFBEventTracking.trackSignUp(mFirebaseAnalytics);

        EventBus.getDefault().post(gmoUserLoginResult, "LoginSuccess");
        getActivity().finish();
    }

    /**
     * The isShowing checks skip the call when the dialog is already showing. This lets repeated
     * calls from both flows stay harmless.
     */
    private void showDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Every callback path calls this first, before any result handling or error message.
     */
    private void dimissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * The fixed fallback message, used for network failures, malformed responses, parse errors and
     * the offline case in register.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "C\u00f3 l\u1ed7i x\u1ea3y ra, vui l\u00f2ng th\u1eed l\u1ea1i");
    }

    /**
     * Shows the server-supplied message text as it is.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
