/*
 * Holds three int identifiers. The two Bubble fields are assigned in the static block and are not
 * compile-time constants, while the ClusterIcon one is.
 */
package app.maps.res;

public final class TextAppearanceIds {
    public static final int amu_Bubble_TextAppearance_Dark;
    public static final int amu_Bubble_TextAppearance_Light;
    public static final int amu_ClusterIcon_TextAppearance = 2131689870;

    static {
        amu_Bubble_TextAppearance_Dark = 2131689868;
        amu_Bubble_TextAppearance_Light = 2131689869;
    }
}
