/*
 * Shows the saved accounts as a drop-down list under an anchor view and reports the user's choice
 * through AccountListener. show reloads the records from OrderCache on every call and builds the
 * PopupWindow only on first use. After that, each call toggles it: a hidden popup is shown and a
 * visible one is dismissed. A row click, or an AccountAdapter action routed through the
 * SdkEventListener, sends account, password and login time to onSelect, while the adapter's
 * onFinish path sends onDelete and closes the popup. The optional CheckBox mirrors the popup: it
 * is checked while the list is open and unchecked by the dismiss listener.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;

import java.util.List;

/**
 * 账号缓存列表的多余账号的弹框列表，
 */
public final class AccountPopup {

    private Context context;
    private String layoutName;
    /**
     * Created once by createPopup and reused afterwards; while it is non-null, show never rebuilds
     * the list.
     */
    private PopupWindow popup;
    /**
     * Refreshed from OrderCache on every show call.
     */
    private List<UserInfo> accounts;
    private SdkEventListener listener;
    private AccountAdapter adapter;


    public AccountPopup(Context context, String layoutName) {
        this.context = context;
        this.layoutName = layoutName;
    }


    /**
     * Builds the list view, popup and adapter. Preconditions: accounts is non-empty, and context
     * is an Activity, because it is cast to one to get the layout inflater.
     */
    private void createPopup(View anchorView, final CheckBox checkBox, int windowHeight, final AccountListener accountListener) {

        for (int index = 0; index < accounts.size(); index++) {
            accounts.get(index).getAccount();
            accounts.get(index).getPassword();
        }

        // Checked when the popup is built; the dismiss listener below unchecks it again.
        if (checkBox != null) {
            checkBox.setChecked(true);
        }

        ListView listView = (ListView) View.inflate(
                context,
                ResourceHelper.getLayoutId(context, "ls_listview_acc_more"),
                null
        );


        // click item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dismissing here also fires the dismiss listener, so the CheckBox is unchecked
                // before the selection is reported.
                if (popup != null) {
                    popup.dismiss();
                }

                accounts.get(position).getAccount();
                accounts.get(position).getPassword();
                accountListener.onSelect(
                        accounts.get(position).getAccount(),
                        accounts.get(position).getPassword(),
                        accounts.get(position).getLoginTime()
                );

            }
        });

        // Two or fewer accounts let the list wrap its rows. Three or more fix the height at
        // windowHeight passed through DensityUtil.dp2px, so 2 accounts give WRAP_CONTENT and 3
        // give the fixed height.
        int height = accounts.size() < 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dp2px(context, windowHeight);
        // Width matches the anchor so the list lines up under it, and the true flag makes the
        // window focusable.
        popup = new PopupWindow(listView, anchorView.getWidth(), height, true);

        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置window动画没有背景
        popup.setFocusable(true);
        // With focus and outside touches on, tapping outside closes the popup, which also clears
        // the CheckBox.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
            }
        });


        // Handed to AccountAdapter so that actions inside a row reach the same AccountListener as
        // a plain row click.
        listener = new SdkEventListener() {

            @Override
            public void onResult(Bundle bundle) {
                bundle.getString("uname");
                bundle.getString("upwd");
                String uname = bundle.getString("uname");
                String upwd = bundle.getString("upwd");
                // A missing loginTime falls back to 0.
                long loginTime = bundle.getLong("loginTime", 0);

                accountListener.onSelect(uname, upwd, loginTime);
            }

            @Override
            public void onEvent(String name, String pwd, long loginTime) {
                accountListener.onSelect(name, pwd, loginTime);
                // Unlike a row click, this path keeps the popup open and refreshes it in place.
                popup.update();
            }

            @Override
            public void onFinish() {
                accountListener.onDelete();
                // onDelete is reported before the popup closes.
                popup.dismiss();
            }
        };

        adapter = new AccountAdapter(context, popup, ((Activity)context).getLayoutInflater(), accounts, layoutName, listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public final void show(View anchorView, CheckBox checkBox, int windowHeight, AccountListener accountListener) {
        // Records are reloaded on every call; a null or empty result returns without showing
        // anything.
        accounts = OrderCache.loadRecords();

        if (accounts == null || accounts.size() == 0) {
            return;
        }

        // checkBox, windowHeight and accountListener take effect only on the first call, when the
        // popup is built; later calls keep the ones captured then.
        if (popup == null) {
            createPopup(anchorView, checkBox, windowHeight, accountListener);
        }

        // A call while the list is already open acts as a toggle and closes it.
        if (!popup.isShowing()) {
            checkBox.invalidate();
            // 7.0 及以上先获取 anchorView 在窗口中的位置，再以 0 偏移弹出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                popup.showAsDropDown(anchorView, 0, 0);
            } else {
                popup.showAsDropDown(anchorView);
            }
        } else {
            popup.dismiss();
        }


    }

    /**
     * Receives the chosen account's credentials and login time, or a deletion notice from the
     * adapter.
     */
    public interface AccountListener {
        void onSelect(String username, String password, long loginTime);

        void onDelete();
    }

}
