/*
 * Results reported back to the game, as a code and message except for payCancel and exit.
 */
package com.fenterex.lib;

// SDK回调给游戏的结果
public interface LSListener {
    void init(int code, String msg);

    void login(int code, String msg);

    void paySuccess(int code, String msg);

    void payCancel();

    void exit();
}
