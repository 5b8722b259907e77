/*
 * Mutable record of one keyboard or pedal event, filled by MidiRecorder while capturing or while
 * reading a file. timestamp holds the gap in milliseconds since the previous event. kind is 0 for
 * a black key, 1 for other keys, 2 for the pedal and 9 for the end marker. pressed is 1 for down
 * and 0 for up.
 */
package playback;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MidiEvent {

    public static final MidiEventCompanion Companion = new MidiEventCompanion(null);

    /**
     * Pedal and end events never set index or keyNumber, so they keep -1 here.
     */
    private int index = -1;
    private int keyNumber = -1;
    private int kind;
    private int pitch;
    private int pressed;
    private long timestamp;

    public static final class MidiEventCompanion {
        private MidiEventCompanion() {
        }

        public MidiEventCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getKeyNumber() {
        return this.keyNumber;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getPitch() {
        return this.pitch;
    }

    public final int getPressed() {
        return this.pressed;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setKeyNumber(int keyNumber) {
        this.keyNumber = keyNumber;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public final void setPressed(int pressed) {
        this.pressed = pressed;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
