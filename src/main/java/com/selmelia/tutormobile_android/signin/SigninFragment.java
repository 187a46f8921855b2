/*
 * Sign-in screen that either logs in automatically with stored credentials or takes an email and
 * password from the user. Login runs through ObleNo as task 10. On success the brand id is checked
 * and stored, and the account status is requested as task 31; its contract info feeds
 * PointsManager and AppSettings before the main activity starts. Failures make the form visible
 * again and either show the generic error or pass the result to the base activity. checkAutoLogin
 * and onTaskFailed call homeActivity, which setHomeActivity supplies.
 */
package com.selmelia.tutormobile_android.signin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.selmelia.tutormobile_android.HomeSigninActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.base.TutorApp;
import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ContractInfo;
import com.obleno.common.data.NextSessionData;
import com.view.CancelableEditText;
import com.view.OnSecondTouchListener;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SigninFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, TaskListener, OnSecondTouchListener {
    ScrollView scrollView;
    CancelableEditText accountEditText;
    CancelableEditText passwordEditText;
    Button signinButton;
    Button guestButton;
    TextView signinStateTextView;
    TextView signupTextView;
    View rootView;
    final String tag = "SigninFragment";
    HomeSigninActivity homeActivity;
    /**
     * When true, checkAutoLogin skips logging in even with stored credentials and shows the sign
     * view instead.
     */
    public boolean tokenFailed = false;

    public void setHomeActivity(HomeSigninActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signin, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        signupTextView = (TextView) rootView.findViewById(R.id.signupTextView);
        accountEditText = (CancelableEditText) rootView
                .findViewById(R.id.accountEditText);
        passwordEditText = (CancelableEditText) rootView
                .findViewById(R.id.passwordEditText);

        signinButton = (Button) rootView.findViewById(R.id.signinButton);
        guestButton = (Button) rootView.findViewById(R.id.guestButton);
        signinStateTextView = (TextView) rootView
                .findViewById(R.id.signinStateTextView);

        signinButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        signupTextView.setOnClickListener(this);

        passwordEditText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done key on the password field goes to onEditorAction, which validates and logs in
        // the same way the sign-in button does.
        passwordEditText.setOnEditorActionListener(this);

        AppConfig config = AppConfig.getInstance(getBaseActivity());
        AccountInfo userInfo = config.getUserInfo();
        // Fields are prefilled only when a user is stored; the same credentials drive
        // checkAutoLogin.
        if (config.getUserInfo() != null) {
            accountEditText.setText(userInfo.account);
            passwordEditText.setText(userInfo.password);
        }

        accountEditText.setOnSecondTouchListener(this);
        passwordEditText.setOnSecondTouchListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkAutoLogin();
    }

    /**
     * Three outcomes. With no stored user it shows the sign view, or restarts the app when no home
     * activity was set. With stored account and password and tokenFailed false it logs in and
     * hides the form. Otherwise it shows the sign view.
     */
    private void checkAutoLogin() {
        Log.w(tag, "checkAutoLogin");
        AccountInfo userInfoData = AppConfig.getInstance(getBaseActivity()).getUserInfo();
        if (userInfoData == null) {
            Log.w(tag, "userInfoData ==null showSignView");
            if (homeActivity != null) {
                homeActivity.showSignView();
                return;
            }
            TutorMobileUtils2.restartApplicationFromContext(TutorApp.getInstance());
            return;
        }

        if (userInfoData.getAccount() != null && userInfoData.getPassword() != null && !tokenFailed) {
            doLogin(userInfoData.getAccount(), userInfoData.getPassword());
            // The form stays hidden while the automatic login runs; onTaskFailed makes it visible
            // again.
            rootView.setVisibility(View.GONE);
        } else {
            Log.w(tag, "userInfoData.getAccount()!=null &&userInfoData.getPassword()!=null&&!isTokenFailed" +
                    " showSignView");
            homeActivity.showSignView();
        }
    }

    /**
     * Checks run in order (empty account, account not matching the email pattern, empty password),
     * and only the first failure is shown; all three show the same message.
     */
    private boolean validateInput() {
        boolean isValid = false;
        if (accountEditText.getText().length() == 0) {
            showErrorState(1, R.string.A01Msg01);
        } else if (!isValidEmail(accountEditText.getText().toString())) {
            showErrorState(1, R.string.A01Msg01);
        } else if (passwordEditText.getText().length() == 0) {
            showErrorState(1, R.string.A01Msg01);
        } else {
            isValid = true;
        }

        return isValid;
    }

    public boolean isValidEmail(String email) {
        String regExpn = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Login is asynchronous: the progress indicator appears after the task is submitted, and the
     * outcome arrives in onTaskSuccess or onTaskFailed with id 10.
     */
    public void doLogin(String userId, String password) {
        Log.d(tag, "do login task");
        ObleNo.getInstance(getActivity()).login(this, userId,
                password);

        getBaseActivity().showProgress();
    }

    @Override
    public void onClick(View v) {
        // Hiding the keyboard first applies to every clickable view; the guest button then opens
        // the main activity without logging in.
        hideKeyboard();
        if (v.getId() == R.id.signinButton) {
            if (validateInput()) {
                doLogin(accountEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        } else if (v.getId() == R.id.guestButton) {
            getBaseActivity().startMainActivity();
        } else if (v.getId() == signupTextView.getId()) {
            TutorMobileUtils2.openPassportPage(getBaseActivity());
        }
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, ApiResult apiResult) {
        Log.d(tag, "onTaskSuccess");
        if (taskId == 10) {
            // 判断用户的品牌id，只接受品牌id为2或者8
            AccountInfo accountInfo = (AccountInfo) result;
            // The brand string is parsed as an int: "8" is accepted, while "4" leads to
            // showLoginError.
            int brandId = Integer.parseInt(accountInfo.getBrandId());
            if (accountInfo == null || (brandId != 2 && brandId != 8)) {
                showLoginError();
            } else {
                AppConfig.getInstance(getActivity()).setBrandId(accountInfo.getBrandId());
                ObleNo.getInstance(getActivity()).queryAccountStatus(
                        this);
            }
        } else if (31 == taskId) {
            // Whether PointsManager finds a valid point is saved as the contract-in-service flag
            // and committed before the main activity starts.
            ContractInfo contractInfo = (ContractInfo) result;
            PointsManager.getInstance().load(contractInfo);
            AppSettings.getInstance(getActivity())
                    .setContractInService(
                            PointsManager.getInstance().hasValidPoint());
            AppSettings.getInstance(getActivity()).commit();
            getBaseActivity().startMainActivity();
        } else if (38 == taskId) {
            // Only the first entry is saved, and an empty list saves nothing; id 38 is not
            // requested anywhere in this fragment.
            ArrayList<NextSessionData> nextSessionArrayList = (ArrayList<NextSessionData>) result;
            if (nextSessionArrayList.size() > 0) {
                NextSessionData nextSessionData = nextSessionArrayList.get(0);
                nextSessionData.save(getBaseActivity());
            }
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult apiResult) {
        // Restores the form's visibility because checkAutoLogin may have hidden it. A failed login
        // shows the sign view and hands code 90003 to setEventTarget, while any other code gets
        // the generic error. Failures of other tasks all go to setEventTarget.
        Log.d(tag, "onTaskFailed:" + apiResult.msg);
        if (rootView.getVisibility() == View.GONE)
            rootView.setVisibility(View.VISIBLE);
        getView().setVisibility(View.VISIBLE);

        if (taskId == 10) {
            homeActivity.showSignView();
            if (90003 == apiResult.code) {
                getBaseActivity().setEventTarget(apiResult);
            } else {
                showLoginError();
            }
        } else {
            getBaseActivity().setEventTarget(apiResult);
        }
    }

    private void showLoginError() {
        showErrorState(1, R.string.A01Msg01);
        getBaseActivity().dismissProgress();
    }

    /**
     * Sets the same drawable level on both field backgrounds to change their look, then shows the
     * message; every call here passes level 1.
     */
    private void showErrorState(int level, int resId) {
        accountEditText.getBackground().setLevel(level);
        passwordEditText.getBackground().setLevel(level);
        signinStateTextView.setText(getString(resId));
        signinStateTextView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        // Works only when some view has focus, because the window token is taken from that view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onSecondTouch(View v, MotionEvent event) {
        if (!getActivity().isFinishing() || v == null) {
            v.requestLayout();
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            if (validateInput()) {
                doLogin(accountEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
            handled = true;
        }

        return handled;
    }

}
