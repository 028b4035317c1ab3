/*
 * Keeps application-wide values as public static mutable fields. Any class can read or change them
 * directly, with no synchronization.
 */
package unnamed;

public final class Settings
{
    public static boolean enabled = false;
    
    /**
     * A fixed array of three strings, each starting out empty.
     */
    public static String[] tempStrings = new String[] {
        "",
        "",
        ""
    };
    
    
    public static String chatSetName = "chatset";
    public static String otherSetName = "otherset";
    
    public static byte byteSettingA = 0;
    public static byte byteSettingB = 0;
    public static byte byteSettingC = 0;
    public static byte byteSettingD = 0;
    public static byte byteSettingE = 0;
    public static byte byteSettingF = 0;
    public static short shortSetting = 0;
    public static int intSetting = 0;
}
