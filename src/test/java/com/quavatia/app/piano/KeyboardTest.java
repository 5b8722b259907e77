/*
 * Drives the first PianoView of a fresh MainActivity with synthetic touches, buttons and playback
 * messages, and checks the resulting MIDI bytes through Midi.mark and Midi.since. Settings are
 * read back through the Settings singleton, and several tests destroy the activity and build a new
 * one to show that state survives. setUp must run first, because the helpers touch keys of the
 * piano it finds.
 */
package com.quavatia.app.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.Settings;
import app.keyboard.KeyboardKey;
import com.quavatia.app.piano.view.PianoView;
import playback.SongPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * The controller is kept so that tests can take the activity through pause, stop and destroy
     * before building a second one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PianoView piano;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        piano = activity.findViewById(R.id.pianoView_1);
        // Each test starts with the keyboard scrolled to 0, whatever position the activity opened
        // at, so key areas match the touch coordinates computed below.
        piano.scrollTo(0);
    }

    private static Settings settings() {
        return Settings.Companion.getInstance();
    }

    /** C4, D4, E4... are white keys 0, 1, 2... of octave 4. */
    private KeyboardKey white(int place) {
        // Per keysOfOneColourAreNamedByTheirPair, findKeyForNoteOff(octave, place) returns white
        // keys and findKeyForNoteOn returns black ones.
        return piano.findKeyForNoteOff(4, place);
    }

    private void touch(int action, KeyboardKey key) {
        Rect area = key.getAreaOfKeys()[0];
        long now = SystemClock.uptimeMillis();
        // The touch lands at the horizontal centre of the key's first area, 5 px above its bottom,
        // so it falls in the key's lower part.
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, action, area.exactCenterX(), area.bottom - 5, 0));
    }

    private void tap(KeyboardKey key) {
        touch(MotionEvent.ACTION_DOWN, key);
        touch(MotionEvent.ACTION_UP, key);
    }

    @Test
    public void touchingAKeySendsItsNoteOnThenOff() throws Exception {
        int mark = Midi.mark();
        tap(white(0));
        // These are MIDI bytes: 0x90 is note-on on channel 0, 0x3c is note 60 (C4) and 0x50 is
        // velocity 80. 0x80 with velocity 0 is the matching note-off.
        assertEquals(Arrays.asList("90 3c 50", "80 3c 00"), Midi.since(mark));
    }

    @Test
    public void slidingMovesTheNoteAndLockedKeysStaySilent() throws Exception {
        int mark = Midi.mark();
        touch(MotionEvent.ACTION_DOWN, white(0));
        touch(MotionEvent.ACTION_MOVE, white(1));
        touch(MotionEvent.ACTION_UP, white(1));
        // Moving onto D4 releases C4 before D4 (0x3e, note 62) sounds, and the up event then
        // releases D4.
        assertEquals(Arrays.asList("90 3c 50", "80 3c 00", "90 3e 50", "80 3e 00"), Midi.since(mark));

        // With pressing disabled, a tap must add no MIDI lines at all.
        piano.setCanPress(false);
        mark = Midi.mark();
        tap(white(2));
        assertTrue(Midi.since(mark).isEmpty());
    }

    @Test
    public void keysOfOneColourAreNamedByTheirPair() {
        KeyboardKey c4 = piano.findKeyForNoteOff(4, 0);
        KeyboardKey cSharp4 = piano.findKeyForNoteOn(4, 0);
        // getWidth returns the MIDI note number here: 60 for C4, 61 for its black neighbour C#4.
        assertEquals(60, c4.getWidth());
        assertEquals(61, cSharp4.getWidth());
        assertNotSame(c4, piano.findKeyForNoteOff(5, 0));
        // An octave has five black keys, at places 0 to 4, so place 5 has no key.
        assertNull(piano.findKeyForNoteOn(4, 5));
    }

    @Test
    public void zoomIsAppliedAndKept() {
        int width = piano.getPianoWidth();
        activity.findViewById(R.id.seekbar_zoomin).performClick();
        // One zoom-in click takes the scale from 1.0 to 1.1. The new scale is also stored in
        // Settings under index 0.
        assertEquals(1.1f, piano.getZoomScale(), 0.001f);
        assertTrue(piano.getPianoWidth() > width);
        assertEquals(1.1f, settings().getScale(activity, 0), 0.001f);
        // The test expects 2.5 to be refused as too large and 1.1, the current scale, to be
        // refused as no change. 2 is accepted, and a further zoom-in click leaves the scale at 2.
        assertFalse(piano.tryZoom(2.5f));
        assertFalse(piano.tryZoom(1.1f));
        assertTrue(piano.tryZoom(2f));
        activity.findViewById(R.id.seekbar_zoomin).performClick();
        assertEquals(2f, piano.getZoomScale(), 0.001f);
    }

    @Test
    public void labelsAndStageAreKept() {
        PianoView second = activity.findViewById(R.id.pianoView_2);
        assertEquals(View.GONE, second.getVisibility());
        // After these two clicks the test expects labels hidden and stage mode on, which shows the
        // second keyboard.
        activity.findViewById(R.id.btnMetronome).performClick();
        activity.findViewById(R.id.btnSetting).performClick();
        assertFalse(settings().isLabelVisible(activity));
        assertTrue(settings().isStage(activity));
        assertEquals(View.VISIBLE, second.getVisibility());

        // The new activity can only get these values from stored settings, so the metronome state
        // is expected not to carry over.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.pianoView_2).getVisibility());
        assertFalse(again.findViewById(R.id.btnMetronome).isSelected());
    }

    @Test
    public void instrumentChoiceIsSentAndRestored() throws Exception {
        int mark = Midi.mark();
        activity.findViewById(R.id.btnInstrument).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 is chosen. The positive button then sends a program change: 0xc0 on channel 0,
        // program 3.
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("c0 03"), Midi.since(mark));
        assertEquals(3, settings().getInstrumentType(activity));

        controller.pause().stop().destroy();
        mark = Midi.mark();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly built activity re-sends the stored program and shows its name, "Honky-tonk" for
        // type 3.
        assertEquals(Arrays.asList("c0 03"), Midi.since(mark));
        assertEquals("Honky-tonk", ((TextView) again.findViewById(R.id.tvSetting)).getText().toString());
    }

    @Test
    public void transposeReachesTheSynth() throws Exception {
        activity.findViewById(R.id.seekbar_zoomreset).performClick();
        View panel = activity.findViewById(R.id.layout_piano_transpose);
        assertEquals(View.VISIBLE, panel.getVisibility());
        NumberPicker picker = activity.findViewById(R.id.picker_transpose);
        // The picker moves from 12 to 15, a transpose of +3, so C4 (0x3c) then sounds as 0x3f,
        // note 63.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 12, 15);
        int mark = Midi.mark();
        tap(white(0));
        assertEquals(Arrays.asList("90 3f 50", "80 3f 00"), Midi.since(mark));

        // The reset button returns the transpose to 0, and the close button hides the panel.
        activity.findViewById(R.id.button_transpose_init).performClick();
        assertEquals(0, activity.getTranspose());
        activity.findViewById(R.id.button_transpose_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void volumeBarFollowsTheSystemVolume() {
        Intent change = new Intent("android.media.VOLUME_CHANGED_ACTION");
        change.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 5);
        // This imitates the system broadcast sent when a stream volume changes. The activity's
        // receiver must copy the value 5 into the bar.
        activity.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.volumeBar)).getProgress());
    }

    @Test
    public void sustainButtonReachesTheSynthAndEveryBar() throws Exception {
        int mark = Midi.mark();
        activity.findViewById(R.id.seekBar_1).findViewById(R.id.keyboard_sustain).performClick();
        // 0xb0 0x40 0x7f is a control change on channel 0: controller 64, the sustain pedal, set
        // to 127 (on).
        assertEquals(Arrays.asList("b0 40 7f"), Midi.since(mark));
        // One click selects the sustain button in the second bar as well, and shows the panel.
        assertTrue(activity.findViewById(R.id.seekBar_2).findViewById(R.id.keyboard_sustain).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel).getVisibility());
    }

    @Test
    public void playbackMessagesPressReleaseAndRestore() throws Exception {
        KeyboardKey key = white(0);
        int mark = Midi.mark();
        // What-code 2 with a key presses it, and what-code 6 turns sustain on. stopPlayback then
        // releases the held note with a note-off.
        piano.handlePlaybackMessage(Message.obtain(null, 2, key));
        piano.handlePlaybackMessage(Message.obtain(null, 6));
        piano.stopPlayback();
        assertEquals(Arrays.asList("90 3c 50", "b0 40 7f", "80 3c 00"), Midi.since(mark));
        assertTrue(activity.findViewById(R.id.keyboard_sustain).isSelected());

        mark = Midi.mark();
        // What-code 1 with a fresh MidiState sets sustain to 0x3f, which MIDI treats as off (below
        // 64). It also deselects the button and shows the recording list.
        piano.handlePlaybackMessage(Message.obtain(null, 1, new SongPlayer.MidiState()));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("b0 40 3f"), Midi.since(mark));
        assertFalse(activity.findViewById(R.id.keyboard_sustain).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recording_list).getVisibility());
    }
}
