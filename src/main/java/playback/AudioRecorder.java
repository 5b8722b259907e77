/*
 * Records microphone audio to a temporary file, then moves the file to a destination or deletes
 * it. prepare must run first: it picks the temp path through RecordingFiles and configures a
 * MediaRecorder. start and stop drive that recorder, and stop always releases it and clears the
 * field, so each prepare serves one take. discard and saveTo act on the temp path chosen by the
 * last prepare.
 */
package playback;

import kotlin.jvm.internal.Intrinsics;

import recording.RecordingFiles;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

public final class AudioRecorder {

    private boolean recording;
    private MediaRecorder recorder;
    private String outputPath;

    public final void discard() {
        // Stopping first releases the recorder before its output file is deleted.
        stop();
        RecordingFiles.INSTANCE.deleteFile(this.outputPath);
    }

    public final boolean isRecording() {
        return this.recording;
    }

    /**
     * Returns false for a null context or when prepare throws. In that case the recorder is
     * released and not kept, so start and stop do nothing.
     */
    public final boolean prepare(Context context) {
        if (context == null) {
            return false;
        }
        RecordingFiles recordingFiles = RecordingFiles.INSTANCE;
        recordingFiles.createRecordingDir(context);
        this.outputPath = recordingFiles.getTempPath(context);
        MediaRecorder candidate;
        // On API level S and above the recorder comes from the Context constructor through
        // RecorderFactory. Older levels use the no-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            candidate = RecorderFactory.create(context);
        } else {
            candidate = new MediaRecorder();
        }
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // all before prepare.
        candidate.setAudioSource(1);
        candidate.setOutputFormat(6);
        candidate.setAudioEncoder(3);
        candidate.setAudioChannels(2);
        candidate.setOutputFile(this.outputPath);
        this.recorder = candidate;
        try {
            Intrinsics.checkNotNull(candidate);
            candidate.prepare();
            return true;
        } catch (Exception e) {
            candidate.release();
            this.recorder = null;
            return false;
        }
    }

    /**
     * Returns whatever RecordingFiles.renameFile reports for moving the temp file from the last
     * prepare.
     */
    public final boolean saveTo(String destinationPath) {
        return RecordingFiles.INSTANCE.renameFile(this.outputPath, destinationPath);
    }

    /**
     * recording is set before start, only when a recorder is kept, so a throwing start can reset
     * it.
     */
    public final void start() {
        try {
            this.recording = this.recorder != null;
            MediaRecorder recorder = this.recorder;
            if (recorder != null) {
                recorder.start();
            }
        } catch (Exception e) {
            this.recording = false;
        }
    }

    public final void stop() {
        try {
            MediaRecorder recorder = this.recorder;
            if (recorder != null) {
                try {
                    // stop is called only while recording is true. release in the finally block
                    // frees the recorder even if stop throws, and the outer catch then drops that
                    // exception.
                    if (this.recording) {
                        recorder.stop();
                    }
                } finally {
                    recorder.release();
                }
            }
        } catch (Exception e) {
        }
        // These are cleared on every path, so start does nothing until prepare runs again.
        this.recording = false;
        this.recorder = null;
    }
}
