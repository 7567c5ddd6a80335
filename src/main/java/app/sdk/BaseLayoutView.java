/*
 * Base for the login pages. The constructor inflates the named layout into the page itself, then
 * calls the subclass to find its views and then to bind their events, so events are always bound
 * after the views exist.
 */
package app.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenterex.ResourceHelper;

/**
 * A login page: inflates its layout by name into itself, then finds its views and binds their
 * events, in that order.
 */
public abstract class BaseLayoutView extends FrameLayout {
    protected Context context;

    public BaseLayoutView(Context context, String layoutName) {
        super(context);
        this.context = context;
        // Passing this as the root attaches the inflated views as children, so initViews can find
        // them with findViewById.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, layoutName), this);
        // These calls run inside the superclass constructor, before the subclass's field
        // initializers. A subclass field with an initializer would overwrite whatever initViews
        // stored in it.
        initViews(context);
        bindEvents();
    }

    public abstract void initViews(Context context);

    public abstract void bindEvents();
}
