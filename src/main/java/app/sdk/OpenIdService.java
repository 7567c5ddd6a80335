/*
 * A Binder interface to a remote service that returns an open ID for a package name, a signature
 * and a channel id. Stub.asInterface returns the service object directly when it lives in the same
 * process and registered under the IOpenID descriptor. Otherwise it wraps the binder in Proxy,
 * which sends the three strings in transaction 1 and reads back one string.
 */
package app.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** IOpenID 服务接口（Binder 存根与代理）。 */
public interface OpenIdService extends IInterface {
    String getOpenId(String packageName, String signature, String channelId);

    abstract class Stub extends Binder implements OpenIdService {
        /** 将 IBinder 转成服务接口；本地无实现时返回代理。 */
        public static OpenIdService asInterface(IBinder iBinder) {
            // A null binder gives null, so callers must check the result.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            // Any local object that is not an OpenIdService is treated like a remote one and
            // wrapped.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdService)) {
                return new Proxy(iBinder);
            }
            return (OpenIdService) queryLocalInterface;
        }

        /** IOpenID 服务的 Binder 代理。 */
        public static final class Proxy
                implements OpenIdService {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /** 调用 IOpenID 的 1 号事务，返回结果字符串（失败为 null）。 */
            public final String getOpenId(String packageName, String signature, String channelId) {
                String str = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token and the three strings must be written in the order the service
                    // reads them. readException rethrows an error sent back by the service, and
                    // every exception here leaves the result null. Both parcels are recycled in
                    // the finally block.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(channelId);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    str = reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return str;
            }
        }
    }
}
