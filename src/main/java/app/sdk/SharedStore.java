package app.sdk;

/**
 * Plain static fields with no locking, shared by every caller in the process.
 */
public final class SharedStore {
    // The init config: update.file_md5, hide.gift, hide.login, hide.ball
    public static String fileMd5 = "";
    public static int hideGift = 0;
    public static int hideLogin = 0;
    public static int hideBall = 0;
    // The rest of the init config: hide.recharge, red.*, update.*
    public static int hideRecharge;
    public static int redGift;
    public static int redMore;
    public static int redMine;
    public static String updateMsg;
    public static String updateUrl;
    public static String updateType;
}
