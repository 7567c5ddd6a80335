/*
 * Holds one event a game reports. It is filled either from a JSON object through the public
 * constructor or piece by piece through Build, which can set only eid and dext.
 */
package com.fenterex.lib.model;

import org.json.JSONObject;

// 游戏上报的事件数据 (eid: 27 充值金额, 31 角色名, 32 在线, 35 角色等级)
public class LSEventData {
    private int eid;
    private int drlevel;
    private String drname;
    private JSONObject dext;

    private LSEventData() {
    }

    /**
     * Missing keys fall back to the opt defaults: 0 for eid and drlevel, an empty string for
     * drname, and null for dext.
     */
    public LSEventData(JSONObject data) {
        eid = data.optInt("eid");
        drlevel = data.optInt("drlevel");
        drname = data.optString("drname");
        dext = data.optJSONObject("dext");
    }

    public int getEid() {
        return eid;
    }

    public int getDrlevel() {
        return drlevel;
    }

    public String getDrname() {
        return drname;
    }

    public JSONObject getDext() {
        return dext;
    }

    public static class Build {
        /**
         * Build writes straight into one instance, so build() returns the same object each time
         * and later setter calls still change it.
         */
        private final LSEventData data = new LSEventData();

        public Build setEid(int eid) {
            data.eid = eid;
            return this;
        }

        public Build setDext(JSONObject dext) {
            data.dext = dext;
            return this;
        }

        public LSEventData build() {
            return data;
        }
    }
}
