/*
 * Holds int identifiers as public static constants. The ones initialised inline are compile-time
 * constants, so their values are copied into code that uses them. amu_text is set in the static
 * block, so it is not a compile-time constant, and users read it from this class at run time.
 */
package app.maps.res;

public final class MapStyleIds {
    public static final int amu_text;
    public static final int adjust_height = 2131230748;
    public static final int adjust_width = 2131230749;
    public static final int auto = 2131230756;
    public static final int dark = 2131230811;
    public static final int hybrid = 2131230857;
    public static final int icon_only = 2131230861;
    public static final int light = 2131230953;
    public static final int none = 2131230967;
    public static final int normal = 2131230968;
    public static final int satellite = 2131230998;
    public static final int standard = 2131231042;
    public static final int terrain = 2131231053;
    public static final int webview = 2131231133;
    public static final int wide = 2131231134;
    public static final int window = 2131231135;

    static {
        amu_text = 2131230753;
    }
}
