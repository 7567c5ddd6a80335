package app.sdk;

/**
 * Plain static fields with no locking, shared by every caller in the process.
 */
public final class SharedStore {
    public static String sharedText = "";
    public static int sharedCountA = 0;
    public static int sharedCountB = 0;
    public static int sharedCountC = 0;
}
