package com.fenterex;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DialogWindowManager {

    private static volatile DialogWindowManager instance;

    private Map<WindowType, SparseArray<NoticeWebDialog>> windows = new HashMap<>();

    private DialogWindowManager() {

    }

    public static DialogWindowManager getInstance() {
        if (instance == null) {
            synchronized (DialogWindowManager.class) {
                if (instance == null) {
                    instance = new DialogWindowManager();
                }
            }
        }
        return instance;
    }

    private void fitWindow(final NoticeWebDialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(-1, -1);
            }
        } else {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(0, 0);
            }
            dialog.show();
            dialog.getContentView().post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            if (window != null) {
                window.setLayout(-1, -1);
            }
        }

    }

    public final void closeAllExceptInit() {
        Set<WindowType> windowTypeSet = windows.keySet();

        Iterator<WindowType> iterator = windowTypeSet.iterator();
        while (iterator.hasNext()) {
            WindowType type = iterator.next();
            try {
                if (type != WindowType.INIT) {
                    SparseArray<NoticeWebDialog> windowSparseArray = windows.get(type);
                    for (int i = 0; i < windowSparseArray.size(); i++) {
                        NoticeWebDialog window = windowSparseArray.valueAt(i);
                        window.destroyWebView();
                        window.cancel();
                    }
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Nullable
    public final SparseArray<NoticeWebDialog> getWindows(WindowType type) {
        return windows.get(type);
    }

    @Nullable
    public final NoticeWebDialog obtainWindow(Context context, WindowType type, int id, String url) {
        NoticeWebDialog dialog = null;
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                if (!windows.containsKey(type)) {

                    dialog = new NoticeWebDialog(context);
                    dialog.setUrl(url);

                    if (type == WindowType.ORDER) {
                        dialog.lockDismiss();
                    } else if (type == WindowType.REGISTER) {
                        dialog.deferShow();
                    }

                    fitWindow(dialog);

                    SparseArray<NoticeWebDialog> sp = new SparseArray<>();
                    sp.put(id, dialog);

                    windows.put(type, sp);

                } else {
                    SparseArray<NoticeWebDialog> windowSparseArray = windows.get(type);
                    if (windowSparseArray != null && windowSparseArray.indexOfKey(id) >= 0) {
                        dialog = windowSparseArray.get(id);
                        dialog.loadUrl(url);
                    } else {


                        dialog = new NoticeWebDialog(context);
                        dialog.setUrl(url);

                        if (type == WindowType.ORDER) {
                            dialog.lockDismiss();
                        } else if (type == WindowType.REGISTER) {
                            dialog.deferShow();
                        }

                        fitWindow(dialog);

                        if (windowSparseArray != null) {
                            windowSparseArray.put(id, dialog);
                        } else {
                            SparseArray<NoticeWebDialog> sp = new SparseArray<>();
                            sp.put(id, dialog);
                            windows.put(type, sp);
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public final void closeAll() {
        try {
            Set<WindowType> windowTypeSet = windows.keySet();
            for (WindowType windowType : windowTypeSet) {
                SparseArray<NoticeWebDialog> windowSparseArray = windows.get(windowType);
                for (int i = 0; i < windowSparseArray.size(); i++) {
                    NoticeWebDialog window = windowSparseArray.valueAt(i);
                    window.destroyWebView();
                    window.cancel();
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        windows.clear();
    }

    public enum WindowType {
        INIT, REGISTER, LOGIN, ORDER
    }
}
