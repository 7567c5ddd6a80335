/*
 * Acts as the game side of the SDK. It builds a column of four buttons, each tagged with its own
 * label, registers an LSListener that records and prints every callback, and then calls sdk.init.
 * Each button calls one SDK entry point with this activity, or with a fixed order or role built
 * here. Every lifecycle and result method calls super first and then forwards the same arguments
 * to the SDK, which is how the test's permission answer reaches it.
 */
package com.fenterex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: it registers a listener that prints each SDK callback, starts the SDK, and has
 * one button each for login, pay, role report and exit. Lifecycle calls are handed on.
 */
public class GameActivity extends Activity {
    /**
     * Every button and lifecycle method goes through this one ILSApi, obtained when the activity
     * is constructed.
     */
    private final ILSApi sdk = LSCore.getInstance();
    /** The callbacks printed so far. */
    public final List<String> got = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "login", v -> sdk.login(this));
        addButton(layout, "pay", v -> sdk.pay(this, order()));
        addButton(layout, "report", v -> sdk.reportData(role()));
        addButton(layout, "exit", v -> sdk.exit(this));
        setContentView(layout);

        // The listener is added before sdk.init, so an init callback has a listener even if it
        // arrives during the init call itself.
        sdk.addCallback(new LSListener() {
            @Override
            public void init(int code, String msg) {
                print("init(" + code + ", " + msg + ")");
            }

            @Override
            public void login(int code, String msg) {
                print("login(" + code + ", " + msg + ")");
            }

            @Override
            public void paySuccess(int code, String msg) {
                print("paySuccess(" + code + ", " + msg + ")");
            }

            @Override
            public void payCancel() {
                print("payCancel()");
            }

            @Override
            public void exit() {
                print("exit()");
                // The game closes only after the SDK has reported exit, not when the exit button
                // is tapped.
                finish();
            }
        });
        sdk.init(this);
    }

    private void addButton(LinearLayout layout, String name, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(name);
        // Tagging each button with its label lets the test find it with findViewWithTag(name).
        button.setTag(name);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void print(String line) {
        // The copy-on-write list lets the test stream over got while callbacks append to it,
        // without a ConcurrentModificationException.
        got.add(line);
        System.out.println("[game] " + line);
    }

    private static LSOrder order() {
        LSOrder order = new LSOrder();
        // The millisecond timestamp gives each tap a different order id, unless two taps fall in
        // the same millisecond.
        order.setDoid("game-order-" + System.currentTimeMillis());
        order.setDsid("1");
        order.setDsname("Server 1");
        order.setDrid("1001");
        order.setDrname("Hero");
        order.setDrLevel(10);
        order.setDmoney(6);
        order.setDradio(10);
        order.setDunit("元宝");
        order.setDext("");
        return order;
    }

    private static JSONObject role() {
        try {
            return new JSONObject().put("eid", 32).put("drid", "1001").put("drname", "Hero").put("drlevel", 10)
                    .put("dsid", "1").put("dsname", "Server 1");
        } catch (JSONException e) {
            // put throws JSONException only for a null name or a non-finite number, and neither
            // can occur with these constants, so the error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each SDK hook runs after the framework's own handling in super.
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that results of screens the SDK starts from this activity reach the SDK.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission answer is passed on as received; GameActivity keeps no copy of it.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
