/*
 * Lists saved login accounts in a popup, newest first, and lets the user pick one or delete it.
 * getView binds each row through a view holder. Tapping the account name packs its credentials
 * into a Bundle for the SdkEventListener and closes the PopupWindow. Tapping the delete icon opens
 * a shared DeleteAccountDialog whose confirm button removes the entry. Deletion also blanks the
 * stored current login when it matches, drops the account's OrderCache record and reports the new
 * state through the listener's onEvent and onFinish.
 */
package com.fenterex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.sdk.OrderCache;
import app.sdk.SdkEventListener;
import app.sdk.TimeFormatter;
import app.sdk.UserInfo;

import java.util.Collections;
import java.util.List;

/**
 * 账号列表 Adapter
 */
public final class AccountListAdapter extends BaseAdapter {
    private Context context;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private List<UserInfo> accounts;
    private String layoutName;
    private SdkEventListener callback;
    /**
     * Created on the first delete request and reused for every later one, so each adapter holds at
     * most one dialog.
     */
    private DeleteAccountDialog deleteDialog;

    public AccountListAdapter(Context context, PopupWindow popupWindow,
            LayoutInflater inflater, List<UserInfo> accounts,
            String layoutName, SdkEventListener callback) {
        this.context = context;
        this.popupWindow = popupWindow;
        this.inflater = inflater;
        if (accounts != null && accounts.size() > 0) {
            // Reverses the caller's list in place, so the caller sees the new order too and
            // position 0 becomes the entry that was last; a null or empty list is stored as given.
            Collections.reverse(accounts);
        }
        this.accounts = accounts;
        this.callback = callback;
        this.layoutName = layoutName;
    }

    /**
     * Each call replaces the confirm listener, so the dialog acts on the row whose delete icon was
     * tapped most recently; setConfirmListener also shows the dialog.
     */
    private void showDeleteDialog(Context context, View.OnClickListener onClickListener) {
        if (this.deleteDialog == null) {
            this.deleteDialog = new DeleteAccountDialog(context);
        }
        this.deleteDialog.setConfirmListener(onClickListener);
    }

    @Override
    public final int getCount() {
        return this.accounts != null ? this.accounts.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.accounts != null ? this.accounts.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    /**
     * Stored on the row with setTag, so findViewById runs only when a row is first inflated and
     * recycled rows reuse the cached views.
     */
    public final class AccountViewHolder {
        public TextView accountText;
        public TextView lastLoginText;
        private View deleteIcon;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getLayout(context, layoutName), null);
            holder = new AccountViewHolder();
            holder.accountText = (TextView) convertView.findViewById(ResourceHelper.getId(context, "ls_tv_acc"));
            holder.lastLoginText = (TextView) convertView.findViewById(ResourceHelper.getId(context, "ls_tv_last_login_time"));
            holder.deleteIcon = convertView.findViewById(ResourceHelper.getId(context, "ls_iv_del"));
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }

        holder.accountText.setText(this.accounts.get(position).getAccount());
        // Checked for null because the layout named by layoutName may lack the login-time view;
        // the account text and delete icon are used without a check.
        if (holder.lastLoginText != null) {
            holder.lastLoginText.setText(TimeFormatter.format(context, this.accounts.get(position).getLoginTime()));
        }

        holder.accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uname", accounts.get(position).getAccount());
                    bundle.putString("upwd", accounts.get(position).getPassword());
                    bundle.putString("gamename", accounts.get(position).getAppname());
                    bundle.putLong("loginTime", accounts.get(position).getLoginTime());
                    callback.onResult(bundle);
                    // The popup closes only after the listener has received the bundle, and only
                    // when a listener is set.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showDeleteDialog(context, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        try {
                            boolean deletedCurrent = false;
                            // Comparing with the stored current account decides whether the saved
                            // account, password, token and app name must be blanked.
                            if (accounts.get(position).getAccount().equals(
                                    AccountStore.getAccount(context))) {
                                deletedCurrent = true;
                                AccountStore.setAccount(context, "");
                                AccountStore.setPassword(context, "");
                                AccountStore.setToken(context, "");
                                AccountStore.setAppName(context, "");
                            }
                            OrderCache.removeRecord(accounts.get(position).getAccount());
                            accounts.remove(position);
                            notifyDataSetChanged();
                            // Traced: with two accounts and the current one deleted, one remains,
                            // so onEvent gets that account and onFinish follows because the size
                            // is below 2. Deleting the only account instead sends empty strings
                            // with login time 0, then onFinish.
                            if (deletedCurrent && accounts.size() > 0) {
                                callback.onEvent(
                                        accounts.get(0).getAccount(),
                                        accounts.get(0).getPassword(),
                                        accounts.get(0).getLoginTime());
                            }
                            if (accounts.size() == 0) {
                                callback.onEvent("", "", 0L);
                            }
                            if (accounts.size() < 2) {
                                callback.onFinish();
                            }
                            deleteDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return convertView;
    }
}
