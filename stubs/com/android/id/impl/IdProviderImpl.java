// Stand-in for the OAID provider class that Xiaomi's ROM carries and that the Xiaomi reader
// (com.fenterex.OaidHelper) loads by reflection. Like the ROM's, it gives each device one random
// id and keeps it.
package com.android.id.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class IdProviderImpl {

    public String getOAID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub_xiaomi_id", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
