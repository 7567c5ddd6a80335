/*
 * Shows the account login screen and passes its clicks to LoginViewPresenter. The account and
 * password fields hold what the login button sends. They are set at start from AccountStore or the
 * newest OrderCache record, then changed by a pick in the account popup or by showAccount.
 * initViews(Context) finds the views that bindEvents attaches listeners to, and setPresenter must
 * be called before any click is handled.
 */
package app.sdk;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenterex.AccountStore;
import com.fenterex.ResourceHelper;

import java.util.List;

/** 账号登录视图。 */
public final class LoginView extends BaseLayoutView {
    /**
     * Null until setPresenter is called; every click handler uses it.
     */
    private LoginViewPresenter presenter;

    private View backButton;
    private TextView accountText;
    private CheckBox moreCheckBox;
    private TextView otherAccountText;
    private Button loginButton;
    private TextView lastLoginTimeText;
    private View accountLayout;
    private View qaButton;
    private List<UserInfo> accountList;

    /**
     * Stay null when neither AccountStore nor OrderCache has an account, and the login button then
     * passes nulls to the presenter.
     */
    private String account;
    private String password;

    public LoginView(Context context) {
        super(context, "ls_view_login");
    }

    @Override
    public final void initViews(Context context) {
        backButton = findViewById(ResourceHelper.getId(getContext(), "ls_iv_back"));
        accountLayout = findViewById(ResourceHelper.getId(getContext(), "ls_account_layout"));
        qaButton = findViewById(ResourceHelper.getId(getContext(), "ls_iv_qa"));
        moreCheckBox = (CheckBox) findViewById(ResourceHelper.getId(getContext(), "ls_cb_account_more"));
        accountText = (TextView) findViewById(ResourceHelper.getId(getContext(), "ls_tv_acc"));
        lastLoginTimeText = (TextView) findViewById(ResourceHelper.getId(getContext(), "ls_tv_last_login_time"));
        otherAccountText = (TextView) findViewById(ResourceHelper.getId(getContext(), "ls_tv_login_with_other_acc"));
        loginButton = (Button) findViewById(ResourceHelper.getId(getContext(), "ls_btn_login"));

        initViews();
    }

    @Override
    public final void bindEvents() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View source) {
                // Clicks are ignored while an animation on this view is still running.
                Animation currentAnimation = getAnimation();
                if ((currentAnimation == null || currentAnimation.hasEnded())) {
                    if (source == qaButton) {
                        presenter.showLoadingDialog();
                    } else if (source == moreCheckBox) {
                        // 点击"更多账号"展开历史账号选择弹窗，
                        // 选中后更新当前账号/密码/上次登录时间的展示。
                        presenter.showAccountPopup(accountLayout, moreCheckBox, new AccountPopup.AccountListener() {
                            @Override
                            public void onSelect(String selectedAccount, String selectedPassword, long loginTime) {
                                accountText.setText(selectedAccount);
                                account = selectedAccount;
                                password = selectedPassword;
                                lastLoginTimeText.setText(
                                        TimeFormatter.format(context, loginTime));
                            }

                            @Override
                            public void onDelete() {
                                moreCheckBox.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (source == loginButton) {
                        // Sends whatever account and password the view currently holds.
                        presenter.login(account, password);
                    } else if (source == otherAccountText) {
                        presenter.dismissPanel();
                    } else if (source == backButton) {
                        presenter.exitPage();
                    }
                }
            }
        };
        qaButton.setOnClickListener(clickListener);
        moreCheckBox.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        otherAccountText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        String lastAccount = AccountStore.getAccount(context);
        String lastPassword = AccountStore.getPassword(context);
        accountList = OrderCache.loadRecords();
        // The more-accounts toggle is hidden unless there are at least two saved records to choose
        // between.
        if (accountList == null || accountList.size() < 2) {
            moreCheckBox.setVisibility(View.INVISIBLE);
        }

        // The saved account is used only when both account and password are non-empty. Otherwise
        // the last record in the list is used, with its accessToken as the account, its nickname
        // as the password and its expireTime as the login time, matching how saveUserRecord stores
        // them.
        if (!lastAccount.equals("") && !"".equals(lastPassword)) {
            accountText.setText(lastAccount);
            this.account = lastAccount;
            this.password = lastPassword;
            lastLoginTimeText.setText(
                    TimeFormatter.format(context, AccountStore.getLoginTime(context, lastAccount)));
        } else if (accountList != null && accountList.size() > 0) {
            UserInfo latestUser = accountList.get(accountList.size() - 1);
            account = latestUser.getAccessToken();
            accountText.setText(account);
            password = latestUser.getNickname();
            lastLoginTimeText.setText(
                    TimeFormatter.format(context, latestUser.getExpireTime()));
        }
    }

    public final void setPresenter(LoginViewPresenter presenter) {
        this.presenter = presenter;
    }

    /** 直接展示一个账号（账号、密码由外部决定，时间沿用当前）。 */
    public final void showAccount(String accountName, String accountPassword) {
        accountText.setText(accountName);
        this.account = accountName;
        this.password = accountPassword;
    }
}
