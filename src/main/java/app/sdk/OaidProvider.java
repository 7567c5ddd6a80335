/*
 * Reaches a device ID provider class through reflection, so the app builds and runs without it.
 * The constructor loads the class, creates an instance and looks up its methods, keeping only
 * getOAID. getOaid invokes that method with the context stored at construction. If the class, the
 * instance or the method can't be obtained, getOaid returns null.
 */
package app.sdk;

import android.content.Context;

import java.lang.reflect.Method;

final class OaidProvider {
    private Context appContext;
    private Method getOaidMethod;
    private Object providerInstance;
    private Class<?> providerClass;

    public OaidProvider(Context context) {
        appContext = context;
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
        } catch (Exception ignored) {
        }
        try {
            // If the class failed to load, providerClass is null and this throws; the empty catch
            // absorbs it, as it does in the lookups below.
            providerClass.getMethod("getDefaultUDID", Context.class);
        } catch (Exception ignored) {
        }
        try {
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception ignored) {
        }
        try {
            providerClass.getMethod("getVAID", Context.class);
        } catch (Exception ignored) {
        }
        try {
            providerClass.getMethod("getAAID", Context.class);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null when the instance or method is missing or the call throws, including a
     * non-String result failing the cast.
     */
    private String invokeStringMethod(Context context, Method method) {
        Object instance = providerInstance;
        if (instance != null && method != null) {
            try {
                return (String) method.invoke(instance, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public final String getOaid() {
        return invokeStringMethod(appContext, getOaidMethod);
    }
}
