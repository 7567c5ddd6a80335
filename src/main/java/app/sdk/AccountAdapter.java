/*
 * Backs the saved-account list shown in a popup. Each row shows an entry's access token and, when
 * the layout has that view, a formatted expire time. Tapping the text sends the entry's fields to
 * the listener in a Bundle and closes the popup. Tapping the delete view opens a confirmation
 * dialog; on confirm, the stored current account is cleared if it matches, the cached record and
 * list entry are removed, the list is refreshed and the listener is told the outcome. The list
 * passed in is shared with the caller and changed in place.
 */
package app.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenterex.AccountStore;
import com.fenterex.ResourceHelper;

import java.util.Collections;
import java.util.List;

public final class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<UserInfo> accounts;
    private LayoutInflater inflater;
    private SdkEventListener listener;
    private PopupWindow popupWindow;
    /**
     * Created on the first delete tap and reused for every later one, so the confirm handler's
     * dismiss closes the same dialog that was shown.
     */
    private DeleteAccountDialog deleteDialog;
    private String layoutName;

    public AccountAdapter(Context context, PopupWindow popupWindow, LayoutInflater inflater, List<UserInfo> accounts, String layoutName, SdkEventListener listener) {
        this.context = context;
        this.popupWindow = popupWindow;
        this.inflater = inflater;
        // Collections.reverse reorders the caller's own list, so its last element becomes row 0; a
        // null list stays null and getCount then reports 0.
        if (accounts != null && accounts.size() > 0) {
            Collections.reverse(accounts);
        }
        this.accounts = accounts;
        this.listener = listener;
        this.layoutName = layoutName;
    }

    private void showDeleteDialog(Context context, View.OnClickListener listener) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteAccountDialog(context);
        }
        deleteDialog.showWithConfirmListener(listener);
    }

    @Override
    public final int getCount() {
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return accounts != null ? accounts.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        AccountAdapter.ViewHolder holder;
        if (view == null) {
            // Inflated without a parent; the holder stored as the tag lets recycled rows skip the
            // id lookups.
            view = inflater.inflate(ResourceHelper.getLayoutId(context, layoutName), null);
            holder = new AccountAdapter.ViewHolder();
            holder.accountText = (TextView) view.findViewById(ResourceHelper.getId(context, "ls_tv_acc"));
            holder.timeText = (TextView) view.findViewById(ResourceHelper.getId(context, "ls_tv_last_login_time"));
            holder.deleteButton = view.findViewById(ResourceHelper.getId(context, "ls_iv_del"));
            view.setTag(holder);
        } else {
            holder = (AccountAdapter.ViewHolder) view.getTag();
        }
        holder.accountText.setText(accounts.get(position).getAccessToken());
        // The time view is optional because the row layout is chosen by layoutName; the account
        // text and delete view are used unchecked and must exist in it.
        if (holder.timeText != null) {
            holder.timeText.setText(TimeFormatter.format(context, accounts.get(position).getExpireTime()));
        }
        holder.accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uname", accounts.get(position).getAccessToken());
                    bundle.putString("upwd", accounts.get(position).getNickname());
                    bundle.putString("gamename", accounts.get(position).getAvatarUrl());
                    bundle.putLong("loginTime", accounts.get(position).getExpireTime());
                    listener.onResult(bundle);
                    // The popup is dismissed only when a listener exists, since this sits inside
                    // the listener check.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                // 显示安全提示框选择是否删除
                showDeleteDialog(context, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view3) {
                        try {
                            boolean resetCurUser = false;
                            String userName = AccountStore.getAccount(context);
                            // The stored account is compared with the row's access token; on a
                            // match all four stored login values are blanked.
                            if (accounts.get(position).getAccessToken().equals(userName)) {
                                resetCurUser = true;
                                // 重置本地账号
                                AccountStore.setAccount(context, "");
                                AccountStore.setPassword(context, "");
                                AccountStore.setToken(context, "");
                                AccountStore.saveLastUid(context, "");
                            }
                            // 删除缓存账号
                            OrderCache.removeRecord(accounts.get(position).getAccessToken());
                            // 删除列表中的账号
                            accounts.remove(position);
                            // 刷新列表
                            notifyDataSetChanged();
                            // 登录下一个账号接口回调
                            if (resetCurUser && accounts.size() > 0) {
                                // The new row 0 is reported only when the deleted entry was the
                                // current account and others remain.
                                listener.onEvent(accounts.get(0).getAccessToken(), accounts.get(0).getNickname(), accounts.get(0).getExpireTime());
                            }
                            // Traced outcomes: with 3 entries, deleting the current one reports
                            // the new first row and, with 2 left, skips onFinish; with 2 entries
                            // it reports the survivor and calls onFinish; with 1 entry it reports
                            // empty values and 0, then calls onFinish.
                            if (accounts.size() == 0) {
                                listener.onEvent("", "", 0);
                            }
                            if (accounts.size() < 2) {
                                listener.onFinish();
                            }
                            // Reached only if nothing above threw; an exception is just printed
                            // and the dialog stays open.
                            deleteDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return view;
    }

    public final class ViewHolder {
        public TextView accountText;
        public TextView timeText;
        private View deleteButton;
    }
}
