/*
 * Tests how IdProvider.fetchDeviceId gets an id for each manufacturer set through ShadowBuild. The
 * sources are a vendor reader class, a vendor content provider, a bound service answering over a
 * Binder, and, for an unknown maker, the stored id or a MissingServiceException. Every result must
 * show up in the callback, in IdProvider.getDeviceId and in DeviceIdHelper.getOaid. Because these
 * singletons keep their answer, newProcess clears them by reflection. The last test checks that
 * DevInfoStore replaces a corrupt device file.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import app.sdk.DevInfoStore;
import app.sdk.DeviceIdHelper;
import app.sdk.JsonUtil;
import app.sdk.PayloadHolder;
import app.sdk.StorageUtil;

import com.android.id.impl.IdProviderImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class IdProviderTest {
    /**
     * The action the fetch binds with; both the bind routing and the unbindable declaration use
     * it, so they match the fetch's intent.
     */
    private static final String HUAWEI_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Collect what the callback is given; tests read them only after the call has returned or the
     * looper has been idled.
     */
    private final List<String> ids = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private final DeviceIdCallback callback = new DeviceIdCallback() {
        @Override
        public void onSuccess(String deviceId) {
            ids.add(deviceId);
        }

        @Override
        public void onError(Exception e) {
            errors.add(e);
        }
    };

    /** The factory, IdProvider and DeviceIdHelper keep their answer for the process: each test is a new one. */
    @Before
    public void newProcess() throws Exception {
        set(PlatformFactory.class, null, "instance", null);
        set(DeviceIdHelper.class, null, "instance", null);
        set(IdProvider.class, IdProvider.Holder.INSTANCE, "deviceId", null);
        set(IdProvider.class, IdProvider.Holder.INSTANCE, "fetched", false);
    }

    /**
     * Writes a field by reflection; owner is null for static fields and the Holder's instance for
     * IdProvider's own fields.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Test
    public void xiaomiIdComesFromItsReaderAndReachesDeviceIdHelper() {
        ShadowBuild.setManufacturer("Xiaomi");
        // The expected value comes from the same reader class, so the test does not depend on what
        // it returns.
        String expected = new IdProviderImpl().getOAID(context);

        IdProvider.fetchDeviceId(context, callback);

        // The result is already in ids right after the call, with no idling, so this path answers
        // synchronously.
        assertEquals(1, ids.size());
        assertEquals(expected, ids.get(0));
        assertEquals(expected, IdProvider.getDeviceId(context));
        assertEquals(expected, DeviceIdHelper.getInstance().getOaid(context));
    }

    /** vivo's id provider, answering its OAID query with one row. */
    public static class VivoIdProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-column cursor with a single row holding the id.
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{"vivo-oaid"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void vivoIdComesFromItsOwnProvider() {
        ShadowBuild.setManufacturer("vivo");
        // The supported property and a provider under the queried authority are both set up, so
        // this manufacturer's path reaches the query.
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");

        IdProvider.fetchDeviceId(context, callback);

        assertEquals("vivo-oaid", IdProvider.getDeviceId(context));
        assertEquals("vivo-oaid", DeviceIdHelper.getInstance().getOaid(context));
    }

    @Test
    public void unknownVendorFallsBackAndReportsError() {
        ShadowBuild.setManufacturer("Acme");

        IdProvider.fetchDeviceId(context, callback);

        assertEquals(0, ids.size());
        // No id reaches onSuccess, the error is a MissingServiceException, and DeviceIdHelper is
        // left with an empty string.
        assertTrue(errors.get(0) instanceof MissingServiceException);
        assertEquals("", DeviceIdHelper.getInstance().getOaid(context));
    }

    @Test
    public void unknownVendorFallsBackToTheStoredId() {
        ShadowBuild.setManufacturer("Acme");
        // An id saved earlier through StorageUtil is what an unknown maker falls back to, and it
        // reaches onSuccess.
        StorageUtil.saveOaid(context, "stored-oaid");

        IdProvider.fetchDeviceId(context, callback);

        assertEquals("stored-oaid", ids.get(0));
    }

    @Test
    public void huaweiIdComesFromItsBoundService() {
        ShadowBuild.setManufacturer("HUAWEI");
        installHwid();
        // Checks the interface token the client writes, then replies with no exception and the id
        // string for transaction code 1, or null for any other code.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "huawei-oaid" : null);
                return true;
            }
        };
        // Routes a bindService for this action and package to the binder above, under the given
        // component.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(HUAWEI_ACTION).setPackage("com.huawei.hwid"),
                new ComponentName("com.huawei.hwid", "OpenIdsService"), service);

        IdProvider.fetchDeviceId(context, callback);
        // onServiceConnected runs on the main looper, so idle delivers the connection and the read
        // that follows it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("huawei-oaid", ids.get(0));
        assertEquals("huawei-oaid", DeviceIdHelper.getInstance().getOaid(context));
        // No connections remain, so the fetch unbound the service after reading the id.
        assertEquals(0, shadowOf(context).getBoundServiceConnections().size());
    }

    @Test
    public void unbindableServiceReportsError() {
        ShadowBuild.setManufacturer("HUAWEI");
        installHwid();
        // Makes bindService fail for the action, so no service ever connects.
        shadowOf(context).declareActionUnbindable(HUAWEI_ACTION);

        IdProvider.fetchDeviceId(context, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ids.size());
        assertTrue(errors.get(0) instanceof MissingServiceException);
    }

    @Test
    public void lenovoIdIsReadOnceItsServiceConnectsAndAnEmptyAnswerIsAskedAgain() {
        ShadowBuild.setManufacturer("LENOVO");
        // A one-element array the binder reads on every call, so the test can change the answer
        // between fetches; it starts empty.
        String[] oaid = {""};
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(oaid[0]);
                return true;
            }
        };
        Intent intent = new Intent().setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service);
        // Thread-safe list, since answers are added off the test thread while waitFor reads its
        // size.
        List<String> answers = new CopyOnWriteArrayList<>();

        DeviceIdHelper.getInstance().fetchOaid(context, answers::add);
        TestGame.waitFor(() -> answers.size() == 1);
        oaid[0] = "lenovo-oaid";
        // The first answer was empty, so this second fetch must ask the service again and get the
        // new id.
        DeviceIdHelper.getInstance().fetchOaid(context, answers::add);
        TestGame.waitFor(() -> answers.size() == 2);

        assertEquals("lenovo-oaid", answers.get(1));
        assertEquals("lenovo-oaid", DeviceIdHelper.getInstance().getOaid(context));
    }

    @Test
    public void aCorruptDeviceFileIsWrittenAfresh() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fills devinfo.txt with text that is not a record; save must replace it rather than fail,
        // and load then returns the single saved record.
        Files.write(new File(DevInfoStore.getInfoDir(), "devinfo.txt").toPath(), "not a record".getBytes());

        DevInfoStore.save(JsonUtil.fromJson("{\"value\":\"dev1\"}", PayloadHolder.class));

        assertEquals("dev1", DevInfoStore.load().get(0).getValue());
    }

    private void installHwid() {
        PackageInfo hwid = new PackageInfo();
        hwid.packageName = "com.huawei.hwid";
        shadowOf(context.getPackageManager()).installPackage(hwid);
    }
}
