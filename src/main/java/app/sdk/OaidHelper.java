package app.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.fenterex.DeviceIdCallback;
import com.fenterex.DeviceIdProvider;
import com.fenterex.ServiceConnector;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class OaidHelper implements DeviceIdProvider {
  public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
  ServiceConnection connection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      try {
        binderQueue.put(iBinder);
      } catch (Exception e) {
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
  };
  private Context context;

  public OaidHelper(Context context) {
    this.context = context;
  }

  public final String getOaid() {
    try {
      context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
    intent.setPackage("com.huawei.hwid");
    String str = null;
    try {
      if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
        return null;
      }
      str = new IOpenDeviceIdentifier.Proxy(binderQueue.poll(2, TimeUnit.SECONDS)).getOaid();
      return str;
    } catch (Exception e) {
      return str;
    } finally {
      context.unbindService(connection);
    }
  }

  @Override
  public final boolean isSupported() {
    return ServiceConnector.isInstalled(context, "com.huawei.hwid");
  }

  @Override
  public final void requestOaid(@NonNull DeviceIdCallback callback) {
    Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
    intent.setPackage("com.huawei.hwid");
    ServiceConnector.connect(context, intent, callback, new ServiceConnector.BinderReader() {
      @Override
      public String read(IBinder binder) {
        return new IOpenDeviceIdentifier.Proxy(binder).getOaid();
      }
    });
  }
}
