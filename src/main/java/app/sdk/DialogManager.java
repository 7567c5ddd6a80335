/*
 * Caches web notice dialogs by DialogType and integer id, so repeated requests reuse a dialog and
 * only reload its url. getOrCreateDialog builds and configures new dialogs, prepares their window
 * through fitWindow and stores them. getDialogs exposes one type's entries. cancelAll tears
 * dialogs down but keeps them registered, while clearAll tears everything down and forgets it.
 */
package app.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;

import com.fenterex.NoticeWebDialog;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {

    /**
     * Volatile plus the double check in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DialogManager instance;

    /**
     * Outer key is the type and the inner key is the caller's id; getOrCreateDialog is the only
     * method that adds entries, and only clearAll removes them.
     */
    private Map<DialogType, SparseArray<NoticeWebDialog>> dialogMap = new HashMap<>();

    private DialogManager() {
    }

    /**
     * Prepares a full-size window without leaving the dialog visible; -1 is MATCH_PARENT for both
     * width and height.
     */
    private void fitWindow(final NoticeWebDialog dialog) {
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.create();
            Window w = dialog.getWindow();
            if (w != null) {
                w.setLayout(-1, -1);
            }
        } else {
            // Older platforms: show at zero size once so the window is built, then dismiss
            Window w = dialog.getWindow();
            if (w != null) {
                w.setLayout(0, 0);
            }
            dialog.show();

            // post delays the dismiss until after the current UI work, so the full size set below
            // is in place before the dismissal runs.
            dialog.getContentView().post(new Runnable() {

                @Override
                public final void run() {
                    dialog.dismiss();
                }
            });
            if (w != null) {
                w.setLayout(-1, -1);
            }
        }
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when context is null, url is empty or creation throws. An existing (type, id)
     * entry only gets its url loaded and is not shown again.
     */
    public final NoticeWebDialog getOrCreateDialog(Context context, DialogType type, int id, String url) {
        NoticeWebDialog dialog = null;
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                // Both creation branches apply the same type-specific setup, so a change to one
                // must be made in the other.
                if (!dialogMap.containsKey(type)) {
                    dialog = new NoticeWebDialog(context);
                    dialog.setUrl(url);
                    if (type == DialogType.ORDER) {
                        dialog.lockDismiss();
                    } else if (type == DialogType.REGISTER) {
                        dialog.deferShow();
                    }
                    fitWindow(dialog);
                    SparseArray<NoticeWebDialog> sparseArray = new SparseArray<>();
                    sparseArray.put(id, dialog);
                    dialogMap.put(type, sparseArray);
                } else {
                    SparseArray<NoticeWebDialog> sparseArray = dialogMap.get(type);
                    // A null inner array is handled by creating and registering a new one.
                    if (sparseArray == null || sparseArray.indexOfKey(id) < 0) {
                        dialog = new NoticeWebDialog(context);
                        dialog.setUrl(url);
                        if (type == DialogType.ORDER) {
                            dialog.lockDismiss();
                        } else if (type == DialogType.REGISTER) {
                            dialog.deferShow();
                        }
                        fitWindow(dialog);
                        if (sparseArray != null) {
                            sparseArray.put(id, dialog);
                        } else {
                            sparseArray = new SparseArray<>();
                            sparseArray.put(id, dialog);
                            dialogMap.put(type, sparseArray);
                        }
                    } else {
                        dialog = sparseArray.get(id);
                        // A reused dialog keeps the lockDismiss or deferShow setup it got when it
                        // was created.
                        dialog.loadUrl(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns the live inner array rather than a copy, or null if no dialog of this type was ever
     * created.
     */
    public final SparseArray<NoticeWebDialog> getDialogs(DialogType type) {
        return dialogMap.get(type);
    }

    /**
     * INIT dialogs are skipped. Cancelled dialogs stay in the map, so a later getOrCreateDialog
     * with the same type and id returns the cancelled dialog and loads the url into it. Each type
     * has its own try, so a failure in one type does not stop the others.
     */
    public final void cancelAll() {
        for (DialogType type : dialogMap.keySet()) {
            try {
                if (type != DialogType.INIT) {
                    SparseArray<NoticeWebDialog> sparseArray = dialogMap.get(type);
                    int j = 0;
                    while (j < sparseArray.size()) {
                        NoticeWebDialog dialog = sparseArray.valueAt(j);
                        dialog.destroyWebView();
                        dialog.cancel();
                        j++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single try wraps the whole loop, so one failure stops the teardown of the remaining
     * dialogs, but the map is still cleared afterwards.
     */
    public final void clearAll() {
        try {
            for (DialogType type : dialogMap.keySet()) {
                SparseArray<NoticeWebDialog> sparseArray = dialogMap.get(type);
                int j = 0;
                while (j < sparseArray.size()) {
                    NoticeWebDialog dialog = sparseArray.valueAt(j);
                    dialog.destroyWebView();
                    dialog.cancel();
                    j++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogMap.clear();
    }

    /**
     * INIT is exempt from cancelAll, ORDER dialogs get lockDismiss, REGISTER dialogs get
     * deferShow, and LOGIN dialogs get no extra setup.
     */
    public enum DialogType {
        INIT,
        REGISTER,
        LOGIN,
        ORDER
    }
}
