/*
 * Debug dialog that lists device identifiers and offers buttons that fire test report events.
 * onCreate builds a scrollable vertical layout in code, and onClick tells the buttons apart by
 * comparing the clicked view with the stored fields. The back key and outside touches cannot
 * cancel it; it closes only through its close or back button. The back button reopens a copy on
 * the context held by CoreData, built without a back button, so that copy can only be closed.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.fenterex.DensityUtil;
import com.fenterex.LoginFlags;
import com.fenterex.ResourceHelper;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.dmp.ActionLogImp;
import com.fenterex.lib.core.GameCore;

/**
 * 调试信息 显示设备号
 */
public final class DebugInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * The buttons are kept as fields so onClick can match the clicked view by identity.
     */
    private Button registerButton;
    private Button payButton;
    private Button backButton;
    private Button closeButton;
    private Button logDebugButton;

    /**
     * When false, backButton is never created and stays null, so no clicked view matches that
     * branch in onClick.
     */
    private boolean showBackButton;

    /**
     * The public constructor always includes the back button; the variant without it is reachable
     * only from onClick.
     */
    public DebugInfoDialog(Context context) {
        this(context, true);
    }

    private DebugInfoDialog(Context context, boolean showBackButton) {
        super(context, ResourceHelper.getStyleId(context, "LSNoTitleActivityDialog"));
        this.showBackButton = showBackButton;
    }

    /**
     * Each identifier is selectable so it can be copied from the screen, and a coloured shadow
     * tells the lines apart.
     */
    private TextView createTextView(int shadowColor) {
        TextView textView = new TextView(getContext());
        textView.setTextIsSelectable(true);
        textView.setShadowLayer(2f, 1.0f, 1.0f, shadowColor);
        return textView;
    }

    /**
     * Builds the whole view tree in code with no layout resource; padding is converted from dp so
     * spacing stays consistent across screen densities.
     */
    @SuppressLint("MissingPermission")
    private void buildLayout() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xffffffff);
        int padding = DensityUtil.dp2px(getContext(), 20);
        container.setPadding(padding, padding, padding, padding);

        registerButton = new Button(getContext());
        registerButton.setText("上报注册");
        registerButton.setOnClickListener(this);
        container.addView(registerButton);

        payButton = new Button(getContext());
        payButton.setText("上报付费");
        payButton.setOnClickListener(this);
        container.addView(payButton);

        // A text-only row that acts as a divider between the report buttons and the debug
        // controls.
        TextView horizontalLine = new TextView(getContext());
        horizontalLine.setHeight(DensityUtil.dp2px(getContext(), 60));
        horizontalLine.setText("----------------");
        horizontalLine.setGravity(Gravity.CENTER);
        horizontalLine.setLines(1);
        horizontalLine.setMaxLines(1);
        container.addView(horizontalLine);

        logDebugButton = new Button(getContext());
        logDebugButton.setText("打开logDebug");
        logDebugButton.setOnClickListener(this);
        container.addView(logDebugButton);

        if (showBackButton) {
            backButton = new Button(getContext());
            backButton.setText("显示到后面");
            backButton.setOnClickListener(this);
            container.addView(backButton);
        }

        closeButton = new Button(getContext());
        closeButton.setText("关闭");
        closeButton.setOnClickListener(this);
        container.addView(closeButton);


        TextView deviceWithShadow = createTextView(0xffff0000);
        deviceWithShadow.setText(String.format("dev：%s",
                GameCore.getSDKDev(getContext())));
        // Top padding of 12 raw pixels separates the identifier lines from the buttons above.
        deviceWithShadow.setPadding(0, 12, 0, 0);
        container.addView(deviceWithShadow);

        TextView imeiWithShadow = createTextView(0xff00ff00);
        imeiWithShadow.setText(String.format("imei：%s",
                TimeFormatter.getImei(getContext())));
        container.addView(imeiWithShadow);

        TextView oaidWithShadow = createTextView(0xff0000ff);
        oaidWithShadow.setText(String.format("oaid：%s", DeviceIdHelper.getInstance().getOaid(getContext())));
        container.addView(oaidWithShadow);

        TextView referWithShadow = createTextView(0xffffff00);
        referWithShadow.setText(String.format("refer：%s", LoginFlags.getRefer(getContext())));
        container.addView(referWithShadow);



        //字节deviceId
        try {
            // Probes for the ByteDance AppLog SDK. Catching Throwable also covers class-linking
            // errors, so without the SDK the tt-did row is simply left out.
            Class.forName("com.bytedance.applog.AppLog");
            String ttDid = AppLog.getDid();
            TextView textView = createTextView(0xffff00ff);
            textView.setText(String.format("tt-did：%s", ttDid));
            container.addView(textView);
        } catch (Throwable ignored) {
        }


        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(container);
        setContentView(scrollView);
    }

    @Override
    public void onClick(View view) {

        if(view == registerButton){
            // Sends a test registration through ActionLogImp with a fixed account label.
            ActionLogImp.logRegister(getContext(),"zhanghao");
            Toast.makeText(getContext(),"注册上报",Toast.LENGTH_LONG).show();

        }else if(view == payButton){

            // The payment test sends both an order-complete event with a fixed amount and a
            // purchase event.
            ActionLogImp.logCompleteOrder(getContext(), 1000);
            ActionLogImp.logPurchase(getContext(), "qianbao");
            Toast.makeText(getContext(),"付费上报",Toast.LENGTH_LONG).show();

        }else if (view == backButton) {
            dismiss();
            // Opened on CoreData's context rather than this dialog's, and without a back button.
            new DebugInfoDialog(CoreData.getInstance().getContext(), false).show();
        } else if (view == logDebugButton) {
            // Debug logging can only be switched on from here: the flag is set and the button is
            // hidden so it cannot be pressed again.
            GlobalFlags.debug = true;
            logDebugButton.setVisibility(View.GONE);
            ActionLogImp.enableLogDebug();
        } else if (view == closeButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(false) also blocks the back key, so the dialog can only be dismissed
        // through its buttons.
        buildLayout();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
