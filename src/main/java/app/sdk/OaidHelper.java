package app.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class OaidHelper {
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

  public OaidHelper(Context context2) {
    this.context = context2;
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
      str = new IOpenDeviceIdentifier.Proxy2(binderQueue.take()).getOaid();
      return str;
    } catch (Exception e2) {
      return str;
    } finally {
      context.unbindService(connection);
    }
  }
}
