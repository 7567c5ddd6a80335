/*
 * Wraps one record's string value behind a read-only getter.
 */
package app.sdk;

/**
 * DevInfoStore 文件中的一条记录
 */
public class PayloadHolder {
    private String value;

    public String getValue() {
        return value;
    }
}
