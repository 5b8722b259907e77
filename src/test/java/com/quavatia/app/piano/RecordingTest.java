/*
 * Drives recording through MainActivity's UI: the record button opens a mode dialog (0 for MIDI,
 * saved as .cpr; 1 for the microphone, saved as .aac), and stopping opens a name dialog. It then
 * checks the saved file, the recording list and play, rename and delete. The last three tests
 * exercise MidiRecorder, AudioPlayer and SongPlayer directly. Most steps advance Robolectric's
 * main looper by a set time, so posted work runs before the next assertion.
 */
package com.quavatia.app.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.keyboard.KeyboardKey;
import com.quavatia.app.piano.view.PianoView;
import playback.AudioPlayer;
import playback.MidiEvent;
import playback.MidiRecorder;
import playback.Recording;
import playback.SongPlayer;
import recording.RecordingFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for the recording list to be loaded. */
    private void settle() throws InterruptedException {
        // The list is only checked for having at least one row. If it stays empty, waitFor returns
        // after 20 s and the following assertions fail instead.
        AppStartTest.waitFor(() -> list().getAdapter().getItemCount() > 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The 10 ms of looper time lets the click's posted work, such as showing a dialog, happen
        // before the next step.
        idle(10);
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void startRecording(int mode) {
        click(R.id.btnRecord);
        latestDialog().getListView().performItemClick(null, mode, mode);
        idle(3500);
    }

    private void saveAs(String name) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_filename)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private void tap(int pianoId, int octave, int place) {
        PianoView piano = activity.findViewById(pianoId);
        // This differs from KeyboardTest.tap in two ways: it scrolls the chosen keyboard to 0
        // itself, and 200 ms of looper time pass after the down event and after the up event.
        piano.scrollTo(0);
        KeyboardKey key = piano.findKeyForNoteOff(octave, place);
        Rect area = key.getAreaOfKeys()[0];
        long now = SystemClock.uptimeMillis();
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.bottom - 5, 0));
        idle(200);
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, area.exactCenterX(), area.bottom - 5, 0));
        idle(200);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    private String rowTitle(int position) {
        RecyclerView list = list();
        // A RecyclerView creates its row views only when laid out, so measuring and laying it out
        // at 300×800 px makes getChildAt return a row. position must be one of the rows that fit.
        list.measure(0, 0);
        list.layout(0, 0, 300, 800);
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private File recording(String name, String extension) {
        return new File(RecordingFiles.INSTANCE.getRecordingPath(activity, name, extension));
    }

    @Test
    public void midiTakeIsSavedListedAndPlayedBack() throws Exception {
        // Turning stage mode on shows pianoView_2, which this take plays E4 on.
        click(R.id.btnSetting);
        startRecording(0);
        int mark = Midi.mark();
        tap(R.id.pianoView_1, 4, 0);
        click(R.id.keyboard_sustain);
        tap(R.id.pianoView_2, 4, 2);
        click(R.id.keyboard_sustain);
        List<String> played = Midi.since(mark);
        // C4 on the first keyboard, sustain on (0x7f), E4 (0x40, note 64) on the second keyboard,
        // then sustain off (0x3f).
        assertEquals(java.util.Arrays.asList("90 3c 50", "80 3c 00", "b0 40 7f", "90 40 50", "80 40 00", "b0 40 3f"), played);
        click(R.id.btnRecord);
        saveAs("my take");
        assertTrue(recording("my take", ".cpr").exists());

        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recording_list).getVisibility());
        assertEquals("my take", rowTitle(0));

        mark = Midi.mark();
        click(R.id.btn_play);
        View list = activity.findViewById(R.id.layout_recording_list);
        // The list hides while the take plays and opens again at its end.
        AppStartTest.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The first lines of the playback must repeat the live take exactly; anything played after
        // them is not checked.
        assertEquals(played, Midi.since(mark).subList(0, played.size()));
    }

    @Test
    public void microphoneTakeIsSavedAsAac() throws Exception {
        // Granting the permission up front lets microphone mode start recording without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startRecording(1);
        // The device's microphone fills the take's file while it records.
        Files.write(new File(RecordingFiles.INSTANCE.getTempPath(activity)).toPath(), new byte[] {1, 2, 3});
        click(R.id.btnRecord);
        saveAs("voice");
        File take = recording("voice", ".aac");
        assertTrue(take.exists());

        settle();
        // ShadowMediaPlayer can only prepare a source that has media info: here 1000 ms long with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.btn_play);
        TextView state = activity.findViewById(R.id.tvRecording);
        assertEquals(activity.getString(R.string.recording), state.getText().toString());
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    @Test
    public void deniedMicrophoneOpensTheAppSettings() {
        click(R.id.btnRecord);
        latestDialog().getListView().performItemClick(null, 1, 1);
        // Request code 100 with result -1 (PERMISSION_DENIED) is expected to open the app's
        // details settings and show the microphone toast.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        assertEquals(activity.getString(R.string.msg_mic_permision), ShadowToast.getTextOfLatestToast());
    }

    /** Records middle C as MIDI and stops, which opens the save dialog. */
    private void recordMiddleC() {
        startRecording(0);
        tap(R.id.pianoView_1, 4, 0);
        click(R.id.btnRecord);
    }

    @Test
    public void dialogRefusesAnEmptyAndAnExistingNameAndCancelKeepsNothing() throws Exception {
        recordMiddleC();
        // A name of spaces only counts as empty.
        saveAs("  ");
        assertEquals(activity.getString(R.string.str_issue_invalid_filename), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        File existing = recording("taken", ".cpr");
        existing.getParentFile().mkdirs();
        // Creating this file beforehand makes the name "taken" clash with an existing recording.
        existing.createNewFile();
        saveAs("taken");
        assertEquals(activity.getString(R.string.str_issue_file_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());

        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(latestDialog().isShowing());
        // After cancelling, the folder holds only the file the test created, so the recorded take
        // was not saved.
        assertEquals(1, existing.getParentFile().listFiles().length);
    }

    @Test
    public void renameAndDeleteChangeTheFolderAndTheList() throws Exception {
        recordMiddleC();
        saveAs("first");
        settle();

        // Renaming opens the same name dialog, so saveAs fills it in and confirms.
        click(R.id.btn_rename);
        saveAs("second");
        assertFalse(recording("first", ".cpr").exists());
        assertTrue(recording("second", ".cpr").exists());
        assertEquals("second", rowTitle(0));

        click(R.id.btn_delete);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(recording("second", ".cpr").exists());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void aSecondStopAddsNothingToTheTake() {
        MidiRecorder recorder = new MidiRecorder();
        recorder.start(120);
        recorder.noteOn(0, ((PianoView) activity.findViewById(R.id.pianoView_1)).findKeyForNoteOff(4, 0));
        recorder.stop();
        recorder.stop();
        // The note plus whatever the first stop adds make 2 events; the second stop must not
        // change that count.
        assertEquals(2, recorder.getEventCount());
    }

    @Test
    public void aNewTrackStartsWhileAnotherPlays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/first.aac"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/second.aac"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device's player refuses calls made in the wrong state.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A one-element array lets the anonymous listener increment a counter that the test reads
        // afterwards.
        int[] started = {0};
        AudioPlayer player = new AudioPlayer();
        player.setListener(new AudioPlayer.PlayerListener() {
            public void onReleased() {
            }

            public void onCompletion() {
            }

            public void onStarted() {
                started[0]++;
            }
        });
        player.play("/first.aac");
        player.play("/second.aac");
        // Both calls must report a start, and the second file must be playing, even though the
        // first one had not finished.
        assertEquals(2, started[0]);
        assertTrue(player.isPlaying());
    }

    @Test
    public void playingRightAfterStopKeepsTheNewPlayback() throws Exception {
        Recording song = new Recording();
        MidiEvent pedal = new MidiEvent();
        // The late timestamp keeps the song from ending while the test runs.
        pedal.setTimestamp(10_000);
        pedal.setKind(2);
        song.getEvents().add(pedal);
        SongPlayer player = new SongPlayer(activity.findViewById(R.id.pianoView_1), activity.findViewById(R.id.pianoView_2));
        player.play(song);
        Thread.sleep(100);
        // The stopped thread can only wind down, through the main queue, after the new play.
        synchronized (Looper.getMainLooper().getQueue()) {
            player.stop();
            player.play(song);
        }
        Thread.sleep(300);
        // The new playback must still be running once the old thread's posts have gone through.
        assertTrue(player.isPlaying());
        player.stop();
    }
}
