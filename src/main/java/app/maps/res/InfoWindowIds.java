/*
 * Holds three int identifiers as public constants; one is assigned in the static block rather than
 * inline.
 */
package app.maps.res;

public final class InfoWindowIds {
    public static final int amu_text_bubble;
    public static final int amu_info_window = 2131361834;
    public static final int amu_webview = 2131361836;

    static {
        amu_text_bubble = 2131361835;
    }
}
