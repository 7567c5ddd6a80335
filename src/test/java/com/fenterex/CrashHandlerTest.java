package com.fenterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsSavedAndUploadedAtNextInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> uploaded = new ArrayList<>();
        CrashHandler.init(context, (properties, callback) -> callback.onResult(false));

        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String[] saved = context.getFilesDir().list((dir, name) -> name.endsWith(".properties"));
        assertEquals(1, saved.length);

        CrashHandler.init(context, (properties, callback) -> {
            uploaded.add(properties);
            callback.onResult(true);
        });
        assertEquals(1, uploaded.size());
        JSONArray reports = new JSONArray(uploaded.get(0));
        assertTrue(reports.getJSONObject(0).getString("error").contains("boom"));
        assertEquals(0, context.getFilesDir().listFiles((File f) -> f.getName().endsWith(".properties")).length);
    }
}
