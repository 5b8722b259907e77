/*
 * Captures a take of note and pedal events into one reused Recording and reads or writes it as a
 * binary file. start resets the take and both clocks. Each event stores the gap since the previous
 * one via tick. stop appends an end marker and the total length. isRecording depends on
 * lastTickMillis, which only start sets non-zero and stop clears. save writes a header, tempo,
 * duration, count and the events; load reads that layout back into the same Recording and returns
 * it.
 */
package playback;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.keyboard.KeyboardKey;
import app.keyboard.PianoKeyInfo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import recording.RecordingFiles;

import kotlin.io.CloseableKt;

public final class MidiRecorder {

    public static final MidiRecorderCompanion Companion = new MidiRecorderCompanion(null);

    /**
     * The one Recording used by start, load and every event method. load returns this instance, so
     * a later start or load changes what an earlier caller holds.
     */
    private final Recording take = new Recording();
    /**
     * Time of the previous event; 0 means no take is running.
     */
    private long lastTickMillis;
    /**
     * Set by start and used only by stop to compute the take's total duration.
     */
    private long startMillis;

    public static final class MidiRecorderCompanion {
        private MidiRecorderCompanion() {
        }

        public MidiRecorderCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Returns the time elapsed since the previous event and resets the reference point.
    private final long tick() {
        long now = System.currentTimeMillis();
        // Example: start sets lastTickMillis to T. An event at T+250 then gets 250, and the next
        // one at T+400 gets 150.
        long delta = now - this.lastTickMillis;
        this.lastTickMillis = System.currentTimeMillis();
        return delta;
    }

    public final int getEventCount() {
        return this.take.getEvents().size();
    }

    public final boolean isRecording() {
        return this.lastTickMillis > 0;
    }

    /**
     * The key's height is stored as index and its top as keyNumber. save and load keep that same
     * field order.
     */
    public final void noteOn(int pitch, KeyboardKey pianoKey) {
        Intrinsics.checkNotNullParameter(pianoKey, "pianoKey");
        MidiEvent event = new MidiEvent();
        event.setTimestamp(tick());
        event.setPitch(pitch);
        event.setKind(pianoKey.getType() == PianoKeyInfo.KeyColor.BLACK ? 0 : 1);
        event.setIndex(pianoKey.getHeight());
        event.setKeyNumber(pianoKey.getTop());
        event.setPressed(1);
        this.take.getEvents().add(event);
    }

    public final void noteOff(int pitch, KeyboardKey pianoKey) {
        Intrinsics.checkNotNullParameter(pianoKey, "pianoKey");
        MidiEvent event = new MidiEvent();
        event.setTimestamp(tick());
        event.setPitch(pitch);
        event.setKind(pianoKey.getType() == PianoKeyInfo.KeyColor.BLACK ? 0 : 1);
        event.setIndex(pianoKey.getHeight());
        event.setKeyNumber(pianoKey.getTop());
        // Same layout as noteOn except pressed is 0.
        event.setPressed(0);
        this.take.getEvents().add(event);
    }

    public final Recording load(String filePath) {
        // A null or empty path returns null without touching the take.
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream input = new ObjectInputStream(new FileInputStream(filePath));
            try {
                // The take is cleared before the header check, so a file with a wrong header still
                // leaves it empty.
                this.take.getEvents().clear();
                // Header: three magic ints followed by the format version.
                if (input.readInt() == 67 && input.readInt() == 80 && input.readInt() == 82) {
                    int version = input.readInt();
                    this.take.setTempo(input.readInt());
                    this.take.setDurationMillis(input.readLong());
                    int count = input.readInt();
                    for (int i = 0; i < count; i++) {
                        MidiEvent event = new MidiEvent();
                        event.setTimestamp(input.readLong());
                        // Only version 2 stores a pitch per event. Once any event has a positive
                        // pitch, format becomes 2, and nothing here sets it back.
                        if (version == 2) {
                            event.setPitch(input.readInt());
                            if (event.getPitch() > 0) {
                                this.take.setFormat(2);
                            }
                        }
                        event.setKind(input.readInt());
                        event.setIndex(input.readInt());
                        event.setKeyNumber(input.readInt());
                        event.setPressed(input.readInt());
                        this.take.getEvents().add(event);
                    }
                    Recording recording = this.take;
                    CloseableKt.closeFinally(input, null);
                    return recording;
                }
                Unit unit = Unit.INSTANCE;
                CloseableKt.closeFinally(input, null);
                return null;
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(input, th);
                    throw th2;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean save(Context context, String filePath) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        // After stop, the end marker alone gives a count of 1, so a stopped take with no notes is
        // still written.
        int count = this.take.getEvents().size();
        if (count == 0) {
            return false;
        }
        // The recording folder is created before the output stream opens the path.
        RecordingFiles.INSTANCE.createRecordingDir(context);
        try {
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(filePath));
            try {
                output.writeInt(67);
                output.writeInt(80);
                output.writeInt(82);
                // The version is always 2, so every event carries a pitch, which load reads
                // through its version 2 branch.
                output.writeInt(2);
                output.writeInt(this.take.getTempo());
                output.writeLong(this.take.getDurationMillis());
                output.writeInt(count);
                for (int i = 0; i < count; i++) {
                    Object event = this.take.getEvents().get(i);
                    Intrinsics.checkNotNullExpressionValue(event, "get(...)");
                    MidiEvent midiEvent = (MidiEvent) event;
                    output.writeLong(midiEvent.getTimestamp());
                    output.writeInt(midiEvent.getPitch());
                    output.writeInt(midiEvent.getKind());
                    output.writeInt(midiEvent.getIndex());
                    output.writeInt(midiEvent.getKeyNumber());
                    output.writeInt(midiEvent.getPressed());
                }
                CloseableKt.closeFinally(output, null);
                return true;
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(output, th);
                    throw th2;
                }
            }
        } catch (Exception e) {
            // Any Exception from opening or writing returns false.
            return false;
        }
    }

    /**
     * Restarting drops the previous events. tempo is only stored and written out; event timing
     * does not use it.
     */
    public final void start(int tempo) {
        this.take.setDurationMillis(0L);
        this.take.getEvents().clear();
        this.take.setTempo(tempo);
        this.startMillis = System.currentTimeMillis();
        // Using the same instant makes the first event's gap count from start and makes
        // isRecording true.
        this.lastTickMillis = this.startMillis;
    }

    /**
     * Appends the end marker and stores the total elapsed time. Clearing lastTickMillis makes
     * isRecording false. Without a running take it does nothing.
     */
    public final void stop() {
        if (!isRecording()) {
            return;
        }
        // Kind 9 marks the end of the take.
        MidiEvent event = new MidiEvent();
        event.setTimestamp(tick());
        event.setKind(9);
        this.take.getEvents().add(event);
        // Example: started at 5000 and stopped at 12000 gives a duration of 7000.
        this.take.setDurationMillis(System.currentTimeMillis() - this.startMillis);
        this.startMillis = 0L;
        this.lastTickMillis = 0L;
    }

    /**
     * Pedal events carry no pitch or key, so pitch stays 0 and index and keyNumber stay -1.
     */
    public final void pedalUp() {
        MidiEvent event = new MidiEvent();
        event.setTimestamp(tick());
        event.setKind(2);
        event.setPressed(0);
        this.take.getEvents().add(event);
    }

    public final void pedalDown() {
        MidiEvent event = new MidiEvent();
        event.setTimestamp(tick());
        event.setKind(2);
        event.setPressed(1);
        this.take.getEvents().add(event);
    }
}
