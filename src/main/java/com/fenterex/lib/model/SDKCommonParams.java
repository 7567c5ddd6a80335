/*
 * Holds the common parameters copied from a ParamsBuilder: refer, version, device string, time,
 * debug flag and Context. The builder only has setters for refer and context, so a built instance
 * always carries the builder defaults for the rest: version "1.0.0", empty dev,
 * LoginFlags.defaultTime and debug off.
 */
package com.fenterex.lib.model;

import android.content.Context;

import com.fenterex.LoginFlags;

public class SDKCommonParams {
    public String refer;
    public String sVersion;
    public String dev;
    public boolean debugStatus;
    public String time;
    public Context mContext;


    /**
     * Package-private, so instances are only made through ParamsBuilder.build().
     */
    SDKCommonParams(SDKCommonParams.ParamsBuilder builder) {
        this.refer = builder.refer;
        this.sVersion = builder.sVersion;
        this.dev = builder.dev;
        this.time = builder.time;
        this.debugStatus = builder.debugStatus;
        this.mContext = builder.context;
    }

    public static final class ParamsBuilder {

        private String refer;
        private String sVersion = "1.0.0";
        private String dev = "";
        private String time = LoginFlags.defaultTime;
        private boolean debugStatus = false;
        private Context context;


        public ParamsBuilder() {
        }


        public final SDKCommonParams.ParamsBuilder setRefer(String refer) {
            this.refer = refer;
            return this;
        }

        public final SDKCommonParams.ParamsBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several.
         */
        public final SDKCommonParams build() {
            return new SDKCommonParams(this);
        }
    }
}
