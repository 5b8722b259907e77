/*
 * Holds one take: its events, tempo, total duration in milliseconds and a format flag. The format
 * starts at 1, and MidiRecorder.load raises it to 2.
 */
package playback;

import java.util.ArrayList;

public final class Recording {

    /**
     * getEvents returns this list itself, and MidiRecorder adds to it and clears it in place.
     */
    private ArrayList<MidiEvent> events = new ArrayList<>();
    private int format = 1;
    private int tempo;
    private long durationMillis;

    public final long getDurationMillis() {
        return this.durationMillis;
    }

    public final ArrayList<MidiEvent> getEvents() {
        return this.events;
    }

    public final int getFormat() {
        return this.format;
    }

    public final int getTempo() {
        return this.tempo;
    }

    public final void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    public final void setTempo(int tempo) {
        this.tempo = tempo;
    }
}
