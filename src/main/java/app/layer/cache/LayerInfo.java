/*
 * Describes a layer's title, directory, kind and labels, with an enum of known layer kinds and
 * their integer codes.
 */
package app.layer.cache;

public interface LayerInfo {

    String getTitle();

    String getDirectory();

    LayerType getType();

    String getName();

    String[] getLabels();

    enum LayerType {
        UNKNOWN(0x0),
        CADASTER(0x1),
        LESO(0x2);

        public final int code;

        LayerType(int code) {
            this.code = code;
        }
        /**
         * Matching ignores case, and null or any other name yields UNKNOWN instead of throwing.
         */
        public static LayerType fromName(String name) {
            if ("CADASTER".equalsIgnoreCase(name)) {
                return CADASTER;
            } else if ("LESO".equalsIgnoreCase(name)){
                return LESO;
            } else {
                return UNKNOWN;
            }
        }
    }
}
