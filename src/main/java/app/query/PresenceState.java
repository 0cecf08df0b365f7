/*
 * Lists three presence states, each with an integer code; fromCode maps 1 and 2 back to their
 * states and maps every other code to NOT_PRESENT.
 */
package app.query;

public enum PresenceState {
    NOT_PRESENT(0),
    PRESENT(1),
    LOCKED(2);

    public final int code;

    PresenceState(int code) {
        this.code = code;
    }

    public static PresenceState fromCode(int state) {
        switch (state) {
            case 1:
                return PRESENT;
            case 2:
                return LOCKED;
            default:
                return NOT_PRESENT;
        }
    }
}
