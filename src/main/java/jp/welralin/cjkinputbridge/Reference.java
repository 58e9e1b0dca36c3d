/*
 * Constants for the mod's id, display name and version, shared by the @Mod annotation and the
 * config file name.
 */
package jp.welralin.cjkinputbridge;

public final class Reference {
    public static final String MOD_ID = "cjkinputbridge";
    public static final String MOD_NAME = "CJK Input Bridge";
    public static final String VERSION = "0.1.4";

    private Reference() {
    }
}
