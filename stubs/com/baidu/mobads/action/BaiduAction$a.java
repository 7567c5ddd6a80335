// Stand-in for the init callback type of Baidu's user-action SDK, under the name the callers use.
package com.baidu.mobads.action;

public interface BaiduAction$a {
}
