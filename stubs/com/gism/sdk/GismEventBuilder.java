// Stand-in for UC's Gism event builders (com.gism.sdk.GismEventBuilder): an event is its name and
// the values set on it.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final Map<String, Object> event = new LinkedHashMap<>();

    private GismEventBuilder(String name) {
        event.put("event", name);
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        event.put("success", success);
        return this;
    }

    public GismEventBuilder registerType(String type) {
        event.put("type", type);
        return this;
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        event.put("success", success);
        return this;
    }

    public GismEventBuilder payAmount(int amount) {
        event.put("amount", amount);
        return this;
    }

    /**
     * In this stub build returns the builder's own live map, so setter calls made after build
     * still change it.
     */
    public Map<String, Object> build() {
        return event;
    }
}
