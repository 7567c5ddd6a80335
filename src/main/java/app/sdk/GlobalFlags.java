/*
 * Holds two process-wide static switches, both false until other code sets them.
 */
package app.sdk;

public final class GlobalFlags {
    public static boolean debug;
    public static boolean portrait;
}
