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


    SDKCommonParams(SDKCommonParams.ParamsBuilder builder1) {
        this.refer = builder1.refer;
        this.sVersion = builder1.sVersion;
        this.dev = builder1.dev;
        this.time = builder1.time;
        this.debugStatus = builder1.debugStatus;
        this.mContext = builder1.context;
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


        public final SDKCommonParams.ParamsBuilder setRefer(String refer1) {
            this.refer = refer1;
            return this;
        }

        public final SDKCommonParams.ParamsBuilder setContext(Context context1) {
            this.context = context1;
            return this;
        }

        public final SDKCommonParams build() {
            return new SDKCommonParams(this);
        }
    }
}
