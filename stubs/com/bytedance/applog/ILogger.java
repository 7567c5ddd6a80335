// Stand-in for ByteDance's AppLog log sink (com.bytedance.applog.ILogger).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg);
}
