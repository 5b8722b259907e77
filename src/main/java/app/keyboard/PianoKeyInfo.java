package app.keyboard;

/**
 * The colour of a key and what a key does when pressed.
 */
public final class PianoKeyInfo {
    private PianoKeyInfo() {
    }

    public enum KeyColor {
        BLACK,
        WHITE
    }

    public enum KeyAction {
        DO
    }
}
