/*
 * Sends recording calls to a MidiRecorder or an AudioRecorder, chosen by the current Mode. setMode
 * must run before anything records: it drops both recorders, then creates the one for the new mode
 * and prepares audio at once. Note, pedal and start calls go only to the active mode's recorder,
 * while stopRecording, discardAll and isCapturing check both. Until a recorder exists, the
 * recording calls do nothing and the queries return false.
 */
package playback;

import kotlin.jvm.internal.Intrinsics;

import app.keyboard.KeyboardKey;

import android.content.Context;

public final class RecordingController {

    private MidiRecorder midiRecorder;
    private AudioRecorder audioRecorder;
    /**
     * The mode starts as MIDI, but no MidiRecorder exists until setMode is called.
     */
    private Mode mode = Mode.MIDI;

    public enum Mode {
        MIDI,
        MIC
    }

    /**
     * Audio is stopped and its temp file deleted. The MIDI take is stopped but not saved, and both
     * references are then dropped.
     */
    public final void discardAll() {
        AudioRecorder audioRecorder = this.audioRecorder;
        if (audioRecorder != null) {
            audioRecorder.discard();
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.stop();
        }
        this.midiRecorder = null;
        this.audioRecorder = null;
    }

    public final Mode getMode() {
        return this.mode;
    }

    public final boolean hasRecordedData() {
        boolean result = false;
        // In MIDI mode the result is true only while a take runs with at least one event: false
        // right after start, true after one noteOn. In MIC mode it is true while the audio
        // recorder is recording.
        switch (this.mode) {
            case MIDI:
                MidiRecorder midiRecorder = this.midiRecorder;
                if (midiRecorder != null && midiRecorder.isRecording()) {
                    int eventCount = midiRecorder.getEventCount();
                    if (eventCount > 0) {
                        result = true;
                    }
                }
                return result;
            default:
                AudioRecorder audioRecorder = this.audioRecorder;
                if (audioRecorder != null) {
                    boolean isRecording = audioRecorder.isRecording();
                    if (isRecording) {
                        result = true;
                    }
                }
                return result;
        }
    }

    public final boolean isCapturing() {
        MidiRecorder midiRecorder = this.midiRecorder;
        // Unlike isMidiRecording, this checks both recorders whatever the mode.
        if (midiRecorder != null && midiRecorder.isRecording()) {
            return true;
        }
        AudioRecorder audioRecorder = this.audioRecorder;
        return audioRecorder != null && audioRecorder.isRecording();
    }

    public final boolean isMidiRecording() {
        MidiRecorder midiRecorder;
        return this.mode == Mode.MIDI && (midiRecorder = this.midiRecorder) != null && midiRecorder.isRecording();
    }

    public final void noteOn(int pitch, KeyboardKey pianoKey) {
        Intrinsics.checkNotNullParameter(pianoKey, "pianoKey");
        if (this.mode != Mode.MIDI) {
            return;
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.noteOn(pitch, pianoKey);
        }
    }

    public final void noteOff(int pitch, KeyboardKey pianoKey) {
        Intrinsics.checkNotNullParameter(pianoKey, "pianoKey");
        if (this.mode != Mode.MIDI) {
            return;
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.noteOff(pitch, pianoKey);
        }
    }

    public final void setMode(Context context, Mode type) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        // releaseRecorders only drops references and stops nothing, so stop any capture before
        // switching modes.
        releaseRecorders();
        this.mode = type;
        switch (type) {
            case MIDI:
                this.midiRecorder = new MidiRecorder();
                return;
            default:
                AudioRecorder audioRecorder = new AudioRecorder();
                // The result of prepare is ignored. If it fails, the AudioRecorder is kept without
                // a MediaRecorder, so start does nothing and isRecording stays false.
                audioRecorder.prepare(context);
                this.audioRecorder = audioRecorder;
                return;
        }
    }

    /**
     * In MIDI mode the take is written to filePath; in MIC mode the temp file is moved there.
     * Returns false when the mode has no recorder.
     */
    public final boolean saveRecording(Context context, String filePath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        switch (this.mode) {
            case MIDI:
                MidiRecorder midiRecorder = this.midiRecorder;
                if (midiRecorder != null) {
                    return midiRecorder.save(context, filePath);
                }
                return false;
            default:
                AudioRecorder audioRecorder = this.audioRecorder;
                if (audioRecorder != null) {
                    return audioRecorder.saveTo(filePath);
                }
                return false;
        }
    }

    /**
     * tempo is used only in MIDI mode.
     */
    public final void startRecording(int tempo) {
        switch (this.mode) {
            case MIDI:
                MidiRecorder midiRecorder = this.midiRecorder;
                if (midiRecorder != null) {
                    midiRecorder.start(tempo);
                    return;
                }
                return;
            default:
                AudioRecorder audioRecorder = this.audioRecorder;
                if (audioRecorder != null) {
                    audioRecorder.start();
                    return;
                }
                return;
        }
    }

    public final void stopRecording() {
        // Both recorders are stopped whatever the mode and both stay referenced, so a MIDI take
        // can still be saved. The audio recorder cannot start again until setMode prepares a new
        // one.
        AudioRecorder audioRecorder = this.audioRecorder;
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.stop();
        }
    }

    /**
     * Drops the references without stopping or releasing either recorder.
     */
    public final void releaseRecorders() {
        this.midiRecorder = null;
        this.audioRecorder = null;
    }

    public final void pedalUp() {
        // Pedal events, like notes, are recorded only in MIDI mode.
        if (this.mode != Mode.MIDI) {
            return;
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.pedalUp();
        }
    }

    public final void pedalDown() {
        if (this.mode != Mode.MIDI) {
            return;
        }
        MidiRecorder midiRecorder = this.midiRecorder;
        if (midiRecorder != null) {
            midiRecorder.pedalDown();
        }
    }
}
