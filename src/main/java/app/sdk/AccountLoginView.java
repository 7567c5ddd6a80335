/*
 * Username-and-password login panel. initViews looks up its child views by resource name and fills
 * the account and password boxes from saved credentials or the newest stored record. It also wires
 * focus and text listeners that swap the account-list toggle with the clear icon. bindEvents
 * routes every click through one listener to the LoginPresenter, which must be set through
 * setPresenter before any click arrives, because it is called without a null check.
 * isShowAccMoreBtn is shared state: once it turns false, later focus and text changes leave the
 * toggle hidden.
 */
package app.sdk;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.AccountStore;
import com.fenterex.LoginPresenter;
import com.fenterex.ResourceHelper;

import java.util.List;

/**
 * 账号密码登录界面
 */
public final class AccountLoginView extends BaseLayoutView {

    private EditText et_acc;
    private EditText et_pwd;
    private CheckBox cb_account_more;
    private CheckBox cb_show_pwd;
    private Button btn_login;
    private TextView tv_fast_game;
    private View tv_forgot_pwd;
    private ImageView iv_del;
    private View iv_qa;
    private View iv_back;
    private View account_layout;
    /**
     * Records loaded during restoreSavedAccounts; their count decides whether the account-list
     * toggle is offered at all.
     */
    private List<UserInfo> userList;
    /**
     * True only when at least two records existed and no popup delete has happened since; it gates
     * every visibility change of cb_account_more.
     */
    private boolean isShowAccMoreBtn;
    private LoginPresenter presenter;

    public AccountLoginView(Context context) {
        // Passes the layout resource name to the base view; every id looked up in initViews must
        // exist in that layout.
        super(context, "ls_view_login_by_acc");
    }

    @Override
    public final void initViews(Context context) {
        tv_forgot_pwd = findViewById(ResourceHelper.getId(getContext(), "ls_tv_forgot_pwd"));
        account_layout = findViewById(ResourceHelper.getId(getContext(), "ls_account_layout"));
        iv_qa = findViewById(ResourceHelper.getId(getContext(), "ls_iv_qa"));
        cb_account_more = findViewById(ResourceHelper.getId(getContext(), "ls_cb_account_more"));
        iv_del = findViewById(ResourceHelper.getId(getContext(), "ls_iv_del"));
        tv_fast_game = findViewById(ResourceHelper.getId(getContext(), "ls_tv_fast_game"));
        et_acc = findViewById(ResourceHelper.getId(getContext(), "ls_et_acc"));
        et_pwd = findViewById(ResourceHelper.getId(getContext(), "ls_et_pwd"));
        btn_login = findViewById(ResourceHelper.getId(getContext(), "ls_btn_login"));
        cb_show_pwd = findViewById(ResourceHelper.getId(getContext(), "ls_cb_show_pwd"));
        iv_back = findViewById(ResourceHelper.getId(getContext(), "ls_iv_back"));
        // Must run after the lookups above, because it writes into et_acc, et_pwd and
        // cb_account_more.
        restoreSavedAccounts();
        // Puts the cursor after any restored account text instead of at position 0.
        et_acc.setSelection(et_acc.getText().length());
        et_acc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With an empty box the icons are left to afterTextChanged. With text, gaining
                // focus shows the clear icon and hides the toggle, and losing focus swaps them
                // back.
                if (et_acc.length() != 0) {
                    setAccMoreBtnStatus(hasFocus ? INVISIBLE : VISIBLE);
                    iv_del.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
                }
            }
        });
        et_acc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only while the user is editing, so setText on an unfocused box leaves the
                // icons alone.
                if (et_acc.hasFocus()) {
                    if (s.length() == 0) {
                        setAccMoreBtnStatus(VISIBLE);
                        iv_del.setVisibility(INVISIBLE);
                    } else if (!iv_del.isShown()) {
                        setAccMoreBtnStatus(INVISIBLE);
                        iv_del.setVisibility(VISIBLE);
                    }
                }
            }
        });
        et_pwd.setSelection(et_pwd.getText().length());
    }

    private void restoreSavedAccounts() {
        String savedAcc = AccountStore.getAccount(context);
        String savedPwd = AccountStore.getPassword(context);
        userList = OrderCache.loadRecords();

        // Saved credentials win only when both are non-empty. Otherwise the last record in
        // userList is used, with its access-token field as the account and its nickname field as
        // the password.
        if (!savedAcc.equals("") && !"".equals(savedPwd)) {
            et_acc.setText(savedAcc);
            et_pwd.setText(savedPwd);
        } else if (userList != null && userList.size() > 0) {
            et_acc.setText(userList.get(userList.size() - 1).getAccessToken());
            et_pwd.setText(userList.get(userList.size() - 1).getNickname());
        }
        // Example: a single stored record hides the toggle and clears the flag; two or more
        // records keep it available.
        if (userList != null && userList.size() >= 2) {
            isShowAccMoreBtn = true;
        } else {
            cb_account_more.setVisibility(INVISIBLE);
            isShowAccMoreBtn = false;
        }
    }

    /**
     * Every show or hide of the toggle goes through here, so it stays hidden whenever
     * isShowAccMoreBtn is false.
     */
    private void setAccMoreBtnStatus(int visibility) {
        if (cb_account_more != null && isShowAccMoreBtn) {
            cb_account_more.setVisibility(visibility);
        }
    }

    @Override
    public final void bindEvents() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while this view still has a running animation, so taps during
                // a transition do nothing.
                Animation ani = getAnimation();
                if (ani != null && !ani.hasEnded()) {
                    return;
                }

                // Each branch returns, so at most one presenter action runs per click.
                if (v == tv_fast_game) {
                    presenter.fastRegister();
                    return;
                }

                if (v == iv_qa) {
                    presenter.showLoadingDialogOnce();
                    return;
                }

                if (v == cb_account_more) {
                    presenter.showAccountPopup(account_layout, cb_account_more, new AccountPopup.AccountListener() {

                        @Override
                        public void onSelect(String value, String pwd, long type) {
                            // A chosen entry replaces both fields and moves each cursor to the
                            // end.
                            et_acc.setText(value);
                            et_acc.setSelection(value.length());
                            et_pwd.setText(pwd);
                            et_pwd.setSelection(pwd.length());
                        }

                        @Override
                        public void onDelete() {
                            // Hides the toggle first and only then clears the flag; in the reverse
                            // order the helper would skip the hide.
                            setAccMoreBtnStatus(INVISIBLE);
                            isShowAccMoreBtn = false;
                        }
                    });
                    return;
                }

                if (v == iv_del) {
                    et_acc.setText("");
                    return;
                }

                if (v == tv_forgot_pwd) {
                    et_acc.getText().toString().trim();
                    presenter.showLoadingDialog();
                    return;
                }

                if (v == iv_back) {
                    presenter.hidePanel();
                    return;
                }

                if (v == btn_login) {
                    // Both fields are passed as raw, untrimmed text.
                    presenter.login(et_acc.getText().toString(), et_pwd.getText().toString());
                }

            }
        };
        // One listener serves all seven views and tells them apart by identity.
        tv_fast_game.setOnClickListener(onClickListener);
        iv_qa.setOnClickListener(onClickListener);
        cb_account_more.setOnClickListener(onClickListener);
        iv_del.setOnClickListener(onClickListener);
        tv_forgot_pwd.setOnClickListener(onClickListener);
        btn_login.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                et_pwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The cast makes any other object fail with ClassCastException here rather than on a later
     * click.
     */
    public void setPresenter(Object presenter) {
        setPresenter((LoginPresenter) presenter);
    }
}
