/*
 * Runs the two-keyboard piano screen and acts as the listener for every view that bindViews finds:
 * keyboards, seek bars, display menu, transpose panel and recording list. One driver subclass
 * sends each key event to the synthesizer and, during MIDI recording, to the recording controller.
 * Recording runs startRecording, then onMidiReady, then stopRecording, then showSaveDialog.
 * Playback goes through playFile to a SongPlayer for MIDI files and to an AudioPlayer for anything
 * else. Lifecycle callbacks stop and restart the driver, discard captures on pause and save each
 * seek bar's progress under progressKeys. Ads are gated by getForJy, random draws and the
 * firstRecording and firstPlayback flags.
 */
package com.quavatia.app.piano;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ads.loader.AppOpenAdManager;
import app.ads.loader.BannerAdHolder;
import app.ads.loader.InterstitialHolder;
import app.core.ReviewPrompter;
import app.core.Settings;
import app.dialog.FileNameDialog;
import app.dialog.ImmersiveAlertBuilder;
import app.keyboard.KeyboardKey;
import playback.AudioPlayer;
import playback.MidiRecorder;
import playback.Recording;
import playback.RecordingController;
import playback.SongPlayer;
import recording.RecordingBlinker;
import recording.TooltipHelper;

import com.google.android.gms.ads.AdSize;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;
import android.content.pm.PackageManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quavatia.app.piano.common.InAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.quavatia.app.piano.view.DisplayMenuBarLayout;
import com.quavatia.app.piano.view.PianoView;
import com.quavatia.app.piano.view.PitchTransposeLayout;
import com.quavatia.app.piano.view.RecordingListLayout;
import com.quavatia.app.piano.view.SeekMenuBarLayout;
import com.quavatia.midi.MidiDriver;

import java.io.File;

/**
 * Main piano screen with two keyboards, each paired with a seek bar, plus recording, playback,
 * transpose and ad handling. Index 0 is the upper keyboard, which is always shown. Index 1 is the
 * second keyboard, shown or hidden by setStage.
 */
public final class MainActivity extends BaseActivity
        implements PianoView.RecordPlayListener,
        SeekMenuBarLayout.SeekMenuBarListener,
        DisplayMenuBarLayout.DisplayMenuBarListener,
        RecordingBlinker.Listener,
        RecordingListLayout.RecordingListener,
        AudioPlayer.PlayerListener,
        SongPlayer.PlaybackListener {

    public static final Companion Companion = new Companion(null);

    /**
     * These three arrays run in parallel by keyboard index: entry i of each describes the same
     * keyboard. bindViews, onSaveInstanceState and onRestoreInstanceState all loop over them with
     * one shared index, so they must keep the same length as pianoViews.
     */
    private static final Integer[] pianoViewIds = {R.id.pianoView_1, R.id.pianoView_2};
    private static final Integer[] seekBarIds = {R.id.seekBar_1, R.id.seekBar_2};
    private static final String[] progressKeys = {"progress_1", "progress_2"};

    /**
     * Filled by bindViews. An entry stays null when its id is not in the layout, so every loop
     * over the array checks each element before using it.
     */
    private final PianoView[] pianoViews = new PianoView[2];
    /**
     * Kept in step with pianoViews by index, so seekBars[i] always controls pianoViews[i]. Entries
     * can be null for the same reason.
     */
    private SeekMenuBarLayout[] seekBars = new SeekMenuBarLayout[2];
    private DisplayMenuBarLayout displayMenuLayout;
    private RecordingListLayout recordingListLayout;

    private PitchTransposeLayout pitchTransposeLayout;

    /**
     * Created at most once, by initMidiDriver, and then kept. onPause stops it and onResume starts
     * the same instance again instead of building a new one. Until it exists, setTranspose and
     * setProgram only skip the driver call.
     */
    private PianoMidiDriver midiDriver;
    /**
     * Built on the first recording with the title view and this activity as its listener, then
     * reused by every later start and stop.
     */
    private RecordingBlinker recordingBlinker;
    /**
     * Null until the first startRecording. Each use checks for null, and a null controller counts
     * as not capturing, not recording and holding no data.
     */
    private RecordingController recorder;

    /**
     * Hidden by bindViews and handed to the recording blinker when that blinker is created.
     */
    private TextView titleView;

    /**
     * Created with this activity as its listener by the first non-MIDI playFile, then reused.
     * hasActivePlayer checks it together with midiPlayer.
     */
    private AudioPlayer audioPlayer;
    /**
     * Created by the first MIDI playFile with both keyboards attached, then reused for every later
     * song.
     */
    private SongPlayer midiPlayer;

    /**
     * Holds the last program sent to the driver. initMidiDriver loads it from Settings and
     * setProgram keeps it in step, so asking for the current program again sends nothing.
     * getInstrumentIndex reports it.
     */
    private int currentProgram;
    /**
     * On the first call to onMidiReady this flag is only cleared, so the interstitial is never
     * loaded on that first call. The save dialog callbacks only show a loaded interstitial once it
     * is false.
     */
    private boolean firstRecording = true;
    /**
     * On the first playFile this flag is only cleared, so no interstitial is loaded on that first
     * playback. The playback-finished callbacks only show one once it is false.
     */
    private boolean firstPlayback = true;
    /**
     * Set before opening About or the app list, so that onRestart skips the app-open ad when the
     * user comes back from those screens.
     */
    private boolean returningFromSubActivity;

    /**
     * Registered in initViews. onDestroy unregisters this exact instance and nulls the field, so
     * it is never unregistered twice.
     */
    private VolumeReceiver volumeReceiver;
    /**
     * Created only once updateAdLayout finds the screen tall enough. After that it is hidden or
     * shown again rather than rebuilt, and it follows pause, resume and destroy.
     */
    private BannerAdHolder bannerAd;
    /**
     * Created lazily by the first maybeLoadInterstitial that passes its checks.
     * showLoadedInterstitial does nothing while it is null.
     */
    private InterstitialHolder interstitial;

    /**
     * Has no members apart from its constructors. The public constructor ignores its marker
     * argument and delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Copies system volume-change broadcasts into the display menu bar so its volume control
     * matches the device.
     */
    private final class VolumeReceiver extends BroadcastReceiver {
        public VolumeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Throws if the system passes a null context, the same as the other parameter checks
            // in this class.
            Intrinsics.checkNotNullParameter(context, "context");
            // A null intent or any other action is ignored.
            if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.media.VOLUME_CHANGED_ACTION")) {
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing extra reads as 0 through the Bundle default, so the menu then
                    // shows volume 0.
                    int streamValue = extras.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
                    DisplayMenuBarLayout menuLayout = MainActivity.this.displayMenuLayout;
                    // The menu layout may still be missing if bindViews did not find it, so the
                    // update is skipped.
                    if (menuLayout != null) {
                        menuLayout.setVolume(streamValue);
                    }
                }
            }
        }
    }

    /**
     * Puts recording on the note path. Each note goes to the synthesizer first, then to the
     * recording controller tagged with its keyboard index, but only while the controller reports
     * MIDI recording.
     */
    public final class PianoMidiDriver extends MidiDriver {
        public final void onNoteOn(int keyboard, KeyboardKey key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // The value sent is whatever key.getWidth returns. onNoteOff sends the same value, so
            // each note-on and note-off pair matches.
            sendNoteOn(key.getWidth());
            RecordingController recordingController = MainActivity.this.recorder;
            if (recordingController != null && recordingController.isMidiRecording()) {
                recordingController.noteOn(keyboard, key);
            }
        }

        public final void onNoteOff(int keyboard, KeyboardKey key) {
            Intrinsics.checkNotNullParameter(key, "key");
            sendNoteOff(key.getWidth());
            RecordingController recordingController = MainActivity.this.recorder;
            if (recordingController != null && recordingController.isMidiRecording()) {
                recordingController.noteOff(keyboard, key);
            }
        }
    }

    /**
     * Negative programs are rejected, and repeating the current program is a no-op, so neither the
     * driver nor Settings is touched again.
     */
    private final void setProgram(int program) {
        if (program < 0 || this.currentProgram == program) {
            return;
        }
        this.currentProgram = program;
        // Without a driver the program is still stored and saved, and initMidiDriver later reads
        // that saved value back from Settings.
        MidiDriver midiDriver = this.midiDriver;
        if (midiDriver != null) {
            midiDriver.sendProgramChange(program);
        }
        // Saved so that the next initMidiDriver, in a later session, starts on this instrument.
        Settings.Companion.getInstance().setInstrumentType(this, this.currentProgram);
    }

    /**
     * Returns true only if the microphone permission is already granted.
     * Otherwise it starts the request and returns false. Recording then starts from
     * onRequestPermissionsResult, which must check the same request code, 100.
     */
    private final boolean ensureRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously. The user's answer arrives in onRequestPermissionsResult
        // and not as this method's return value.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 100);
        return false;
    }

    /**
     * Back presses are handled in priority order and only the first match acts: an active
     * recording, then active playback, then an open recording list, then the transpose panel. Only
     * when none of these apply does the exit dialog appear.
     */
    private final void registerBackHandler() {
        // Registered with this activity as its lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DisplayMenuBarLayout displayMenuBarLayout = MainActivity.this.displayMenuLayout;
                if (displayMenuBarLayout != null && displayMenuBarLayout.isRecording()) {
                    // Mask 1 forces discard to false, so a take that already holds data goes on to
                    // the save dialog instead of being lost.
                    MainActivity.stopRecording$default(MainActivity.this, false, 1, null);
                } else if (MainActivity.this.hasActivePlayer()) {
                    MainActivity.this.stopPlayers();
                } else {
                    RecordingListLayout recordingListLayout = MainActivity.this.recordingListLayout;
                    if (recordingListLayout != null && recordingListLayout.isShowing()) {
                        RecordingListLayout recordingListLayout2 = MainActivity.this.recordingListLayout;
                        if (recordingListLayout2 != null) {
                            recordingListLayout2.hide();
                            return;
                        }
                        return;
                    }
                    PitchTransposeLayout pitchTransposeLayout = MainActivity.this.pitchTransposeLayout;
                    if (pitchTransposeLayout != null && pitchTransposeLayout.isPanelVisible()) {
                        PitchTransposeLayout pitchTransposeLayout2 = MainActivity.this.pitchTransposeLayout;
                        if (pitchTransposeLayout2 != null) {
                            pitchTransposeLayout2.hidePanel();
                            return;
                        }
                        return;
                    }
                    MainActivity.this.showExitDialog();
                }
            }
        });
    }

    /**
     * Under getForJy both ad containers are hidden and no holder is ever created. Otherwise the
     * banner is shown only when the screen is tall enough, and this check runs again on each
     * configuration change.
     */
    private final void updateAdLayout() {
        if (Settings.Companion.getInstance().getForJy(this)) {
            View adLayout = findViewById(R.id.ad_wrapper);
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
            View bannerView = findViewById(R.id.banner);
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
                return;
            }
            return;
        }

        BannerAdHolder.Companion companion = BannerAdHolder.Companion;
        android.util.Size androidSize = companion.getScreenSize(this);
        // The height threshold is 7.5 times the ad height, truncated to an int. For example, an ad
        // height of 50 gives 375, so a screen height of 360 hides the banner and 800 shows it.
        AdSize adSize = companion.getAdSize(this, androidSize.getWidth());
        // the banner is only shown when the screen is tall enough for it
        if (androidSize.getHeight() < (int)(adSize.getHeight() * 7.5f)) {
            // When the screen is too short, an existing banner is hidden. If none has been created
            // yet, nothing is created.
            BannerAdHolder holder = this.bannerAd;
            if (holder != null) {
                holder.hide();
                return;
            }
            return;
        }
        // The first time the banner fits, a holder is built on ad_wrapper. Later fits, for example
        // after a rotation, only show that same holder again.
        if (this.bannerAd == null) {
            this.bannerAd = new BannerAdHolder(this, R.id.ad_wrapper);
        } else {
            BannerAdHolder holder = this.bannerAd;
            if (holder != null) {
                holder.show();
            }
        }
    }

    /**
     * The guard means the driver is created and started only once. The loop at the end still runs
     * on every call, so each keyboard view always holds the current driver.
     */
    private final void initMidiDriver() {
        if (this.midiDriver == null) {
            PianoMidiDriver driver = new PianoMidiDriver();
            // The saved instrument is read before start so that the program change right after
            // start uses it.
            this.currentProgram = Settings.Companion.getInstance().getInstrumentType(this);
            // On an engine error the dialog's only button closes the activity, and the failure is
            // logged. onReady does nothing here.
            driver.setInitListener(new MidiDriver.InitListener() {
                @Override
                public void onError() {
                    ImmersiveAlertBuilder builder = new ImmersiveAlertBuilder(MainActivity.this);
                    MainActivity activity = MainActivity.this;
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(R.string.title_eng_error);
                    builder.setMessage(R.string.msg_eng_constructor_error);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            activity.finish();
                        }
                    });
                    builder.showImmersive();
                    activity.logMidiInitFailed();
                }

                @Override
                public void onReady() {
                }
            });
            // The program change is sent only after start has been called on the driver.
            driver.start();
            driver.sendProgramChange(this.currentProgram);
            this.midiDriver = driver;
        }
        // Both keyboard views share the one driver. Views that were not found are skipped.
        for (PianoView it : this.pianoViews) {
            if (it != null) {
                it.setMidiDriver(this.midiDriver);
            }
        }
    }

    /**
     * For each keyboard index, finds its piano view and seek bar, links them and registers this
     * activity as their listener. It then finds the display menu, title, transpose panel and
     * recording list.
     */
    private final void bindViews(Bundle bundle) {
        Integer[] numArr = pianoViewIds;
        int length = numArr.length;
        for (int i = 0; i < length; i++) {
            // The index is copied into a final local so the layout listener below can capture it.
            final int position = i;
            PianoView[] pianoViewArr = this.pianoViews;
            PianoView piano = findViewById(numArr[i]);
            if (piano != null) {
                // After each layout pass of this keyboard, its seek bar rescales. The bar is
                // looked up by index when the listener runs, so the bar assigned later in this
                // same loop is found.
                piano.setOnPianoViewLayoutListener(new PianoView.LayoutListener() {
                    @Override
                    public void onLayout() {
                        SeekMenuBarLayout seekBar = seekBars[position];
                        if (seekBar != null) {
                            seekBar.updateScale();
                        }
                    }
                });
                piano.setOnPianoViewRecordPlayListener(this);
            }
            // Stored even when null, so indexes keep lining up with seekBars and progressKeys.
            pianoViewArr[i] = piano;
            SeekMenuBarLayout[] seekBarArr = this.seekBars;
            SeekMenuBarLayout bar = findViewById(seekBarIds[i]);
            if (bar != null) {
                // pianoViews[position] was filled just above, so the bar is bound to the keyboard
                // with the same index.
                bar.setPianoView(this.pianoViews[position]);
                // On a fresh start with no bundle every bar starts at 50. With a saved bundle the
                // stored value is used, and a missing key reads as 0 through the Bundle default.
                bar.setPianoKeySeekBarProgress(bundle != null ? bundle.getInt(progressKeys[position]) : 50);
                bar.setListener(this);
            }
            seekBarArr[position] = bar;
        }

        this.displayMenuLayout = findViewById(R.id.display_menu_layout);
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setListener(this);
        }

        // The title starts hidden. The recording blinker is later built on this same view.
        TextView titleView = findViewById(R.id.textView_Title);
        this.titleView = titleView;
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        this.pitchTransposeLayout = findViewById(R.id.layout_piano_transpose);
        PitchTransposeLayout pitchTransposeLayout = this.pitchTransposeLayout;
        if (pitchTransposeLayout != null) {
            // A transpose chosen in the panel goes to the driver, and the menu's transpose text is
            // refreshed to match.
            pitchTransposeLayout.setEventListener(new PitchTransposeLayout.PitchChangeListener() {
                @Override
                public void onTransposed(int pitch) {
                    MainActivity.this.setTranspose(pitch);
                    DisplayMenuBarLayout displayMenuBarLayout2 = MainActivity.this.displayMenuLayout;
                    if (displayMenuBarLayout2 != null) {
                        displayMenuBarLayout2.updateTransposeText();
                    }
                }
            });
        }

        RecordingListLayout recordingListLayout = findViewById(R.id.layout_recording_list);
        if (recordingListLayout != null) {
            recordingListLayout.setLayoutRecordingListEventListener(this);
            // When the helper reports a positive width, the list is set to one third of it. For
            // example, 1080 gives 360, and integer division drops any remainder.
            int screenWidth = TooltipHelper.INSTANCE.getWidth(this);
            if (screenWidth > 0) {
                ViewGroup.LayoutParams layoutParams = recordingListLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = (screenWidth / 3);
                }
            }
        } else {
            recordingListLayout = null;
        }
        this.recordingListLayout = recordingListLayout;
    }

    /**
     * Returns false when the application object is not a PianoApplication, which blocks the
     * app-open ad.
     */
    private final boolean isMainActivityForeground() {
        Application application = getApplication();
        PianoApplication pianoApp = application instanceof PianoApplication ? (PianoApplication)application : null;
        return (pianoApp != null) && pianoApp.isMainActivityForeground();
    }

    /**
     * True while either player is playing. The back handler, onPause and onDestroy use it to
     * decide whether to stop playback.
     */
    private final boolean hasActivePlayer() {
        SongPlayer songPlayer = this.midiPlayer;
        return (songPlayer != null && songPlayer.isPlaying()) || (this.audioPlayer != null && this.audioPlayer.isPlaying());
    }

    /**
     * Only preloads the interstitial; showLoadedInterstitial shows it later. It is skipped under
     * getForJy and whenever nextInt(1, 10) returns more than 2. The holder is created once and
     * reused.
     */
    private final void maybeLoadInterstitial() {
        if (Settings.Companion.getInstance().getForJy(this)) return;
        if (TooltipHelper.INSTANCE.randomInt(1, 10) > 2) return;
        if (this.interstitial == null) {
            this.interstitial = new InterstitialHolder();
        }
        InterstitialHolder holder = this.interstitial;
        if (holder != null) {
            InterstitialHolder.loadAd(holder, this, false, false, 6, null);
        }
    }

    private final void openAbout() {
        // Set before the new screen opens, so the next onRestart uses up the flag and skips the
        // app-open ad.
        this.returningFromSubActivity = true;
        Intent aboutActivity = new Intent(this, AboutActivity.class);
        // Any instance of the target already on the back stack is brought forward instead of being
        // stacked again.
        aboutActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(aboutActivity);
        super.logOpenAbout();
    }

    private final void openAppList() {
        this.returningFromSubActivity = true;
        Intent listActivity = new Intent(this, AppListActivity.class);
        listActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(listActivity);
        // Slides the list screen in from the right, unlike the About screen, which keeps the
        // default transition.
        overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out);
        super.logOpenAppList();
    }

    /**
     * Returns true only when the microphone notice is shown now, which happens on every launch
     * until the user accepts it. initViews reads false as permission to go on with the update and
     * review prompts.
     */
    private final boolean showPermissionInfo() {
        SharedPreferences preferences = getSharedPreferences("Permission", MODE_PRIVATE);
        // Only the OK button writes is_informed. Decline finishes the activity without saving it,
        // so the notice comes back on the next launch.
        if (preferences == null || preferences.getBoolean("is_informed", false)) {
            return false;
        }

        ImmersiveAlertBuilder dialog = new ImmersiveAlertBuilder(this);
        dialog.setTitle(R.string.titleMicPermissionInfo);
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.dialog_permission_info, null));
        // Cannot be dismissed by tapping outside or pressing back, so the user must choose one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                preferences.edit().putBoolean("is_informed", true).apply();
            }
        });
        dialog.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MainActivity.this.finish();
            }
        });
        dialog.showImmersive();
        return true;
    }

    private final void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Kept in a field so onDestroy can unregister the same receiver object.
        this.volumeReceiver = new VolumeReceiver();
        registerReceiver(this.volumeReceiver, filter);
    }

    /**
     * Opens a chooser with a plain-text message built from the app name and this package's store
     * address, then logs the share.
     */
    private final void shareApp() {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.addCategory("android.intent.category.DEFAULT");
        sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
        sendIntent.putExtra("android.intent.extra.TEXT", getString(R.string.msg_share_app, "https://play.google.com/store/apps/details?id=" + super.getPackageName()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.title_share_app, getString(R.string.app_name))));
        super.logShareRecordingFile();
    }

    /**
     * Shows the app-open ad only when getForJy is off, isMainActivityForeground returns true, and
     * nextInt(1, 10) is at most 3. Nothing shows if getAppOpenAdManager returns no manager.
     */
    private final void maybeShowAppOpenAd() {
        if (Settings.Companion.getInstance().getForJy(this)) return;
        if (!isMainActivityForeground()) return;
        if (TooltipHelper.INSTANCE.randomInt(1, 10) > 3) return;
        AppOpenAdManager adManager = getAppOpenAdManager();
        if (adManager != null) {
            adManager.showIfAvailable(this);
        }
    }

    /**
     * The message depends on getForJy. Exit finishes the activity and Cancel only closes the
     * dialog. The back handler opens it only when nothing else is left to close.
     */
    private final void showExitDialog() {
        ImmersiveAlertBuilder dialog = new ImmersiveAlertBuilder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(Settings.Companion.getInstance().getForJy(this) ? R.string.msg_exit_jy : R.string.msg_exit);
        dialog.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MainActivity.this.finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.showImmersive();
    }

    /**
     * Shows the interstitial only if maybeLoadInterstitial has already loaded one; otherwise it
     * does nothing.
     */
    private final void showLoadedInterstitial() {
        InterstitialHolder holder = this.interstitial;
        if (holder != null && holder.isLoaded()) {
            InterstitialHolder.showAd(holder, this, false, 2, null);
        }
    }

    /**
     * Asks for a file name once a kept take has stopped. When there is no controller or no mode,
     * the dialog is told the take is MIDI.
     */
    private final void showSaveDialog() {
        RecordingController controller = this.recorder;
        RecordingController.Mode mode;
        if (controller == null || (mode = controller.getMode()) == null) {
            mode = RecordingController.Mode.MIDI;
        }
        FileNameDialog fileNameDialog = new FileNameDialog(this, null, mode, new FileNameDialog.Callback() {
            @Override
            public void onCancel() {
                // Cancelling throws away everything captured for this take.
                RecordingController controller2 = MainActivity.this.recorder;
                if (controller2 != null) {
                    controller2.discardAll();
                }
                // An interstitial appears only if one was already preloaded. Nothing is loaded
                // here.
                if (!MainActivity.this.firstRecording) {
                    MainActivity.this.showLoadedInterstitial();
                }
            }

            @Override
            public void onSave(String fileName, String filePath) {
                Intrinsics.checkNotNullParameter(fileName, "fileName");
                Intrinsics.checkNotNullParameter(filePath, "filePath");
                RecordingController controller2 = MainActivity.this.recorder;
                // The save is attempted only after capture has stopped. Only a successful save
                // refreshes the list and opens it on the new file's name.
                if (controller2 != null && !controller2.isCapturing()) {
                    RecordingController controller3 = MainActivity.this.recorder;
                    if (controller3 != null && controller3.saveRecording(MainActivity.this, filePath)) {
                        RecordingListLayout recordingListLayout = MainActivity.this.recordingListLayout;
                        if (recordingListLayout != null) {
                            recordingListLayout.reset();
                            recordingListLayout.show(fileName);
                        }
                    }
                }
                // The recorders are released whether or not the save succeeded, so a failed save
                // does not keep them open.
                RecordingController controller4 = MainActivity.this.recorder;
                if (controller4 != null) {
                    controller4.releaseRecorders();
                }
                if (!MainActivity.this.firstRecording) {
                    MainActivity.this.showLoadedInterstitial();
                }
            }
        });
        fileNameDialog.show();
    }

    /**
     * Key presses stay disabled until onMidiReady turns them back on, so no notes are lost before
     * the recorder is running. The controller and blinker are created once and reused.
     */
    private final void startRecording(RecordingController.Mode mode) {
        PianoView[] pianoViewArr = this.pianoViews;
        int length = pianoViewArr.length;
        for (int i = 0; i < length; i++) {
            PianoView pianoView = pianoViewArr[i];
            if (pianoView != null) {
                pianoView.setCanPress(false);
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setRecordingIndicator(true, mode);
        }
        if (this.recorder == null) {
            this.recorder = new RecordingController();
        }
        RecordingController recordingController = this.recorder;
        Intrinsics.checkNotNull(recordingController);
        // The mode is applied to the controller, which is reused across takes, every time
        // recording starts.
        recordingController.setMode(this, mode);
        if (this.recordingBlinker == null) {
            // Built once, on the title view, with this activity as its listener, and then started
            // again for each new take.
            this.recordingBlinker = new RecordingBlinker(this.titleView, 3, this);
        }
        RecordingBlinker recordingBlinker = this.recordingBlinker;
        Intrinsics.checkNotNull(recordingBlinker);
        recordingBlinker.start();
        // keep the screen on while recording
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Does nothing while a capture is running. MIDI files go to the song player and any other mode
     * goes to the audio player by path.
     */
    private final void playFile(String path, RecordingController.Mode mode) {
        RecordingController recordingController = this.recorder;
        boolean isCapturing = false;
        if (recordingController != null) {
            if (recordingController.isCapturing()) {
                isCapturing = true;
            }
        }
        if (isCapturing) {
            return;
        }
        if (mode == RecordingController.Mode.MIDI) {
            // A file that fails to load produces no playback, but the interstitial bookkeeping
            // below still runs.
            Recording song = new MidiRecorder().load(path);
            if (song != null) {
                SongPlayer player = this.midiPlayer;
                // Created once and bound to both keyboards. checkNotNull throws if either keyboard
                // view is missing.
                if (player == null) {
                    PianoView view = this.pianoViews[0];
                    Intrinsics.checkNotNull(view);
                    PianoView view2 = this.pianoViews[1];
                    Intrinsics.checkNotNull(view2);
                    player = new SongPlayer(view, view2);
                    this.midiPlayer = player;
                    Intrinsics.checkNotNull(player);
                    player.setListener(this);
                }

                // When getFormat is above 1 and keyboard 1 is hidden, the display menu's
                // toggleStage is called before play. For example, format 2 with the second
                // keyboard hidden toggles, while format 1 never does.
                if (song.getFormat() > 1) {
                    PianoView pianoView = this.pianoViews[1];
                    if (pianoView != null && !pianoView.isKeyboardVisible()) {
                        DisplayMenuBarLayout displayMenuLayout = this.displayMenuLayout;
                        if (displayMenuLayout != null) {
                            displayMenuLayout.toggleStage();
                        }
                    }
                }

                SongPlayer player2 = this.midiPlayer;
                Intrinsics.checkNotNull(player2);
                player2.play(song);
            }
        } else {
            if (this.audioPlayer == null) {
                this.audioPlayer = new AudioPlayer();
                AudioPlayer audioPlayer = this.audioPlayer;
                Intrinsics.checkNotNull(audioPlayer);
                audioPlayer.setListener(this);
            }
            AudioPlayer audioPlayer = this.audioPlayer;
            Intrinsics.checkNotNull(audioPlayer);
            audioPlayer.play(path);
        }

        // Later playbacks only preload an interstitial. onPlaybackFinished and onCompletion are
        // the methods that show it.
        if (!this.firstPlayback) {
            maybeLoadInterstitial();
        } else {
            this.firstPlayback = false;
        }
    }

    /**
     * When bit 0 of mask is set, discard is forced to false whatever was passed. For example,
     * discard true with mask 1 still stops normally. The marker is never read.
     */
    static void stopRecording$default(MainActivity mainActivity, boolean discard, int mask, Object marker) {
        if ((mask & 1) != 0) {
            discard = false;
        }
        mainActivity.stopRecording(discard);
    }

    /**
     * With discard true, captured data is thrown away; with false, recording is stopped normally.
     * hasRecording is read before either happens, and if it was true for a kept take the save
     * dialog opens afterwards. Either way, key presses come back and the keep-screen-on flag is
     * cleared.
     */
    private final void stopRecording(boolean discard) {
        RecordingController controller = this.recorder;
        boolean hasRecording = controller != null ? controller.hasRecordedData() : false;
        if (discard) {
            RecordingController recordingController = this.recorder;
            if (recordingController != null) {
                recordingController.discardAll();
            }
        } else {
            RecordingController recordingController2 = this.recorder;
            if (recordingController2 != null) {
                recordingController2.stopRecording();
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            // The indicator always resets to its MIDI look, whatever mode was used to record.
            displayMenuBarLayout.setRecordingIndicator(false, RecordingController.Mode.MIDI);
        }
        RecordingBlinker recordingBlinker = this.recordingBlinker;
        if (recordingBlinker != null) {
            recordingBlinker.stop();
        }
        // Key presses come back here because startRecording disabled them.
        PianoView[] pianoViewArr = this.pianoViews;
        int length = pianoViewArr.length;
        for (int i = 0; i < length; i++) {
            PianoView pianoView = pianoViewArr[i];
            if (pianoView != null) {
                pianoView.setCanPress(true);
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (hasRecording && !discard) {
            showSaveDialog();
        }
    }

    /**
     * The song player is stopped only while it is playing, but the audio player is always told to
     * stop. Each keyboard's own playback state is then cleared.
     */
    private final void stopPlayers() {
        SongPlayer songPlayer = this.midiPlayer;
        if (songPlayer != null && songPlayer.isPlaying()) {
            SongPlayer songPlayer2 = this.midiPlayer;
            if (songPlayer2 != null) {
                songPlayer2.stop();
            }
        }
        AudioPlayer audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        PianoView[] pianoViewArr = this.pianoViews;
        int length = pianoViewArr.length;
        for (int i = 0; i < length; i++) {
            PianoView pianoView = pianoViewArr[i];
            if (pianoView != null) {
                pianoView.stopPlayback();
            }
        }
    }

    /**
     * Does nothing before the driver exists, so a transpose chosen then is not applied.
     */
    public final void setTranspose(int transpose) {
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            driver.setTranspose(transpose);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * The order matters. The views must be bound before the driver is attached to them and before
     * setStage reads the display setting.
     */
    @Override
    public void initViews(Bundle bundle) {
        bindViews(bundle);
        initMidiDriver();
        registerBackHandler();
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        setStage(displayMenuBarLayout != null ? displayMenuBarLayout.isStageOn() : false);
        registerVolumeReceiver();
        updateAdLayout();
        // The update check and review prompt run only on launches where the microphone notice is
        // not shown.
        if (!showPermissionInfo()) {
            new InAppUpdateManager().startUpdate(this, AppUpdateType.FLEXIBLE, 200);
            new ReviewPrompter().maybeRequestReview(this);
        }
    }

    /**
     * Reports playback from either player to the keyboard views through the listener interface.
     */
    @Override
    public boolean isPlaying() {
        return hasActivePlayer();
    }

    /**
     * Turns sustain on in every seek bar and shows the menu panel. It does not touch the driver;
     * onSustainChanged and onPlaybackEnded do that.
     */
    @Override
    public void enableSustain() {
        SeekMenuBarLayout[] seekMenuBarLayoutArr = this.seekBars;
        int length = seekMenuBarLayoutArr.length;
        for (int i = 0; i < length; i++) {
            SeekMenuBarLayout seekMenuBarLayout = seekMenuBarLayoutArr[i];
            if (seekMenuBarLayout != null) {
                seekMenuBarLayout.setSustainOn(true);
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setPanelVisible(true);
        }
    }

    /**
     * The reverse of enableSustain. The driver's sustain is again left alone.
     */
    @Override
    public void disableSustain() {
        SeekMenuBarLayout[] seekMenuBarLayoutArr = this.seekBars;
        int length = seekMenuBarLayoutArr.length;
        for (int i = 0; i < length; i++) {
            SeekMenuBarLayout seekMenuBarLayout = seekMenuBarLayoutArr[i];
            if (seekMenuBarLayout != null) {
                seekMenuBarLayout.setSustainOn(false);
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setPanelVisible(false);
        }
    }

    /**
     * Shows or hides only keyboard 1 and its seek bar. Keyboard 0 is never touched. The menu's
     * level text is refreshed afterwards in both cases.
     */
    @Override
    public void setStage(boolean on) {
        if (on) {
            PianoView[] pianoViewArr = this.pianoViews;
            View view = pianoViewArr[1];
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            SeekMenuBarLayout[] seekMenuBarLayoutArr = this.seekBars;
            View view2 = seekMenuBarLayoutArr[1];
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
            }
        } else {
            PianoView[] pianoViewArr2 = this.pianoViews;
            View view3 = pianoViewArr2[1];
            if (view3 != null) {
                view3.setVisibility(View.GONE);
            }
            SeekMenuBarLayout[] seekMenuBarLayoutArr2 = this.seekBars;
            View view4 = seekMenuBarLayoutArr2[1];
            if (view4 != null) {
                view4.setVisibility(View.GONE);
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.updateLevelText();
        }
    }

    /**
     * Puts back the transpose and sustain the player reports, updates the driver, menu and seek
     * bars to match, lets the screen sleep again and reopens the recording list.
     */
    @Override
    public void onPlaybackEnded(int transpose, boolean sustain) {
        setTranspose(transpose);
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            driver.setSustain(sustain);
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setMidiRecordingState(false, RecordingController.Mode.MIDI);
        }
        if (sustain) {
            enableSustain();
        } else {
            disableSustain();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RecordingListLayout recordingListLayout = this.recordingListLayout;
        if (recordingListLayout != null) {
            recordingListLayout.show(null);
        }
    }

    /**
     * Same cleanup as onPlaybackEnded, but leaves transpose and sustain as they are.
     */
    @Override
    public void onReleased() {
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setMidiRecordingState(false, RecordingController.Mode.MIDI);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RecordingListLayout recordingListLayout = this.recordingListLayout;
        if (recordingListLayout != null) {
            recordingListLayout.show(null);
        }
    }

    /**
     * Marks the menu as active with the MIC look and keeps the screen on until a release or end
     * callback clears it.
     */
    @Override
    public void onStarted() {
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setMidiRecordingState(true, RecordingController.Mode.MIC);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Any index other than 0 maps to keyboard 1. For example, 1 and 5 both query the second view.
     * A missing view counts as hidden.
     */
    @Override
    public boolean isKeyboardVisible(int keyboard) {
        PianoView pianoView = keyboard == 0 ? this.pianoViews[0] : this.pianoViews[1];
        if (pianoView != null) {
            return pianoView.isKeyboardVisible();
        }
        return false;
    }

    /**
     * Same index rule as isKeyboardVisible. Returns that keyboard's zoom scale, or 1.0 when the view
     * is missing.
     */
    @Override
    public float getZoomScale(int keyboard) {
        PianoView pianoView = keyboard == 0 ? this.pianoViews[0] : this.pianoViews[1];
        if (pianoView != null) {
            return pianoView.getZoomScale();
        }
        return 1.0f;
    }

    /**
     * Returns the program last applied through setProgram or loaded by initMidiDriver.
     */
    @Override
    public int getInstrumentIndex() {
        return this.currentProgram;
    }

    /**
     * Returns the driver's transpose, or 0 without a driver. The transpose panel opens at this
     * value.
     */
    @Override
    public int getTranspose() {
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            return driver.getTranspose();
        }
        return 0;
    }

    /**
     * Applies the new transpose, marks the menu as active with the MIDI look and keeps the screen
     * on.
     */
    @Override
    public void onTransposeChanged(int transpose) {
        setTranspose(transpose);
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setMidiRecordingState(true, RecordingController.Mode.MIDI);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Applies sustain to the driver, records pedal events only while MIDI recording is active and
     * shows or hides the menu panel. Seek bars are updated only when their state differs, so a bar
     * that already matches is not set again.
     */
    @Override
    public void onSustainChanged(boolean on) {
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            driver.setSustain(on);
        }
        RecordingController recordingController = this.recorder;
        if (recordingController != null && recordingController.isMidiRecording()) {
            RecordingController controller = this.recorder;
            if (on) {
                if (controller != null) {
                    controller.pedalDown();
                }
            } else if (controller != null) {
                controller.pedalUp();
            }
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setPanelVisible(on);
        }
        SeekMenuBarLayout[] seekMenuBarLayoutArr = this.seekBars;
        int length = seekMenuBarLayoutArr.length;
        for (int i = 0; i < length; i++) {
            SeekMenuBarLayout seekMenuBarLayout = seekMenuBarLayoutArr[i];
            if (seekMenuBarLayout != null && seekMenuBarLayout.isSustainOn() != on) {
                seekMenuBarLayout.setSustainOn(on);
            }
        }
    }

    /**
     * Logs the request even when setProgram ignores it because the value is negative or unchanged.
     */
    @Override
    public void onInstrumentChanged(int program) {
        setProgram(program);
        super.logInstrumentChange(program);
    }

    /**
     * Opens the transpose panel at the driver's current transpose, or at 0 when there is no
     * driver.
     */
    @Override
    public void onResetRequested() {
        PitchTransposeLayout pitchTransposeLayout = this.pitchTransposeLayout;
        if (pitchTransposeLayout != null) {
            pitchTransposeLayout.showPanel(getTranspose());
        }
        super.logShowPitchTranspose();
    }

    /**
     * Refreshes the menu's zoom level text and logs the new scale.
     */
    @Override
    public void onZoomIn(float scale) {
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.updateLevelText();
        }
        super.logZoom(scale);
    }

    @Override
    public void onZoomOut(float scale) {
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.updateLevelText();
        }
        super.logZoom(scale);
    }

    /**
     * Only indexes at or past the end are remapped. For example, 2 or 7 become 0.
     */
    @Override
    public void setSeekProgress(int keyboard, int progress) {
        if (keyboard >= this.pianoViews.length) {
            keyboard = 0;
        }
        SeekMenuBarLayout seekMenuBarLayout = this.seekBars[keyboard];
        if (seekMenuBarLayout != null) {
            seekMenuBarLayout.setPianoKeySeekBarProgress(progress);
        }
    }

    /**
     * Applies the label setting to both keyboards, including a hidden second one, and logs it.
     */
    @Override
    public void setLabelsVisible(boolean visible) {
        PianoView[] pianoViewArr = this.pianoViews;
        int length = pianoViewArr.length;
        for (int i = 0; i < length; i++) {
            PianoView pianoView = pianoViewArr[i];
            if (pianoView != null) {
                pianoView.setLabelsVisible(visible);
            }
        }
        super.logToggleKeyLabel(visible);
    }

    /**
     * The play button's tap while something plays: every playback stops.
     */
    @Override
    public void stopPlayback() {
        stopPlayers();
    }

    @Override
    public void showRecordingList() {
        // Opens the list with no file name selected.
        RecordingListLayout recordingListLayout = this.recordingListLayout;
        if (recordingListLayout != null) {
            recordingListLayout.show(null);
        }
        super.logShowRecordingList();
    }

    @Override
    public void onRecordingSelected(String path, RecordingController.Mode mode) {
        // The names in these checks appear only in the exception message.
        Intrinsics.checkNotNullParameter(path, "fullPath");
        Intrinsics.checkNotNullParameter(mode, "type");
        // An empty path is ignored, so nothing plays and no ad bookkeeping runs.
        if (path.length() > 0) {
            playFile(path, mode);
        }
    }

    /**
     * Sends the file at path through a chooser titled with title and typed audio/aac. It returns
     * early if either string is null or empty.
     */
    @Override
    public void onRecordingRenamed(String title, String path) {
        if (title == null || title.length() <= 0 || path == null || path.length() <= 0) {
            return;
        }

        Uri fileUri;
        // From Android N onward, file URIs cannot be handed to other apps, so a content URI from
        // this package's FileProvider authority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, "com.quavatia.app.piano.provider", new File(path));
        } else {
            fileUri = Uri.fromFile(new File(path));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
        shareIntent.setType("audio/aac");
        startActivity(Intent.createChooser(shareIntent, title));
        super.logOpenShare();
    }

    /**
     * Microphone recording starts only when the permission is already granted; otherwise it waits
     * for onRequestPermissionsResult. Other modes start at once. The start is logged in every
     * case.
     */
    @Override
    public void setRecordingType(RecordingController.Mode mode) {
        Intrinsics.checkNotNullParameter(mode, "recordingType");
        switch (mode) {
            case MIC:
                if (ensureRecordPermission()) {
                    startRecording(mode);
                }
                break;
            default:
                startRecording(mode);
                break;
        }
        super.logStartRecording();
    }

    /**
     * Shows a preloaded interstitial, but never at the end of the first playback.
     */
    @Override
    public void onPlaybackFinished() {
        if (!this.firstPlayback) {
            showLoadedInterstitial();
        }
    }

    /**
     * Same rule as onPlaybackFinished, for the other player's end callback.
     */
    @Override
    public void onCompletion() {
        if (!this.firstPlayback) {
            showLoadedInterstitial();
        }
    }

    /**
     * Re-enables the keys and starts the controller at the driver's current transpose, so the
     * recorded notes carry that transpose. Without a driver the keys stay disabled, but the ad
     * bookkeeping below still runs.
     */
    @Override
    public void onMidiReady() {
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            PianoView[] pianoViewArr = this.pianoViews;
            int length = pianoViewArr.length;
            for (int i = 0; i < length; i++) {
                PianoView pianoView = pianoViewArr[i];
                if (pianoView != null) {
                    pianoView.setCanPress(true);
                }
            }
            RecordingController controller = this.recorder;
            if (controller != null) {
                controller.startRecording(driver.getTranspose());
            }
        }

        if (!this.firstRecording) {
            maybeLoadInterstitial();
        } else {
            this.firstRecording = false;
        }
    }

    @Override
    public void stopRecording() {
        // Keeps the take, so a take with data leads to the save dialog.
        stopRecording(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the microphone request from ensureRecordPermission is handled here. Other request
        // codes are left to the superclass.
        if (requestCode == 100) {
            // An empty result array, which happens when the request is interrupted, is treated as
            // a denial.
            boolean granted = grantResults.length != 0;
            // Only the first result is read, since that request asks for a single permission.
            if (granted && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording(RecordingController.Mode.MIC);
            } else {
                // On denial, opens this app's system settings page and shows a toast so the user
                // can grant the microphone by hand.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                Toast.makeText(this, R.string.msg_mic_permision, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Checks again whether the banner fits, since a rotation changes the screen height.
        updateAdLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // Uses the same menu resource as the popup, so both menus have the same items.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // A capture still running is stopped, not discarded. Players, the volume receiver and the
        // banner are then released, and Settings' companion is reset last.
        super.onDestroy();
        boolean isCapturing = false;
        RecordingController controller = this.recorder;
        if (controller != null && controller.isCapturing()) {
            isCapturing = true;
        }
        if (isCapturing) {
            RecordingController controller2 = this.recorder;
            if (controller2 != null) {
                controller2.stopRecording();
            }
        }
        if (hasActivePlayer()) {
            stopPlayers();
        }
        VolumeReceiver receiver = this.volumeReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.volumeReceiver = null;
        }
        BannerAdHolder holder = this.bannerAd;
        if (holder != null) {
            holder.destroy();
        }
        Settings.Companion.reset();
    }

    @Override
    public void onDisplayMenuShowPopupMenu(View view) {
        // Routes the popup's clicks through onOptionsItemSelected, so both menus share one
        // handler. Every click is reported as handled.
        Intrinsics.checkNotNullParameter(view, "view");
        PopupMenu popup = new PopupMenu(this, view);
        getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity.this.onOptionsItemSelected(menuItem);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Any item without a case here is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_about:
                openAbout();
                return true;
            case R.id.action_exit:
                finish();
                return true;
            case R.id.action_other:
                openAppList();
                return true;
            case R.id.action_share:
                shareApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // A capture still running is discarded here, with no save dialog, unlike onDestroy, which
        // keeps it. The driver stops and restarts in onResume, players stop, the banner pauses and
        // the screen may sleep.
        super.onPause();
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            driver.stop();
        }
        RecordingController controller = this.recorder;
        if (controller != null && controller.isCapturing()) {
            stopRecording(true);
        }
        if (hasActivePlayer()) {
            stopPlayers();
        }
        DisplayMenuBarLayout displayMenuBarLayout = this.displayMenuLayout;
        if (displayMenuBarLayout != null) {
            displayMenuBarLayout.setRecordingIndicator(false, RecordingController.Mode.MIDI);
        }
        BannerAdHolder holder = this.bannerAd;
        if (holder != null) {
            holder.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is used up by one restart, so only the return from About or the app list skips
        // the ad.
        if (this.returningFromSubActivity) {
            this.returningFromSubActivity = false;
        } else {
            maybeShowAppOpenAd();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        int i = 0;
        String[] keys = progressKeys;
        int length = keys.length;
        while (i < length) {
            // A key missing from the bundle reads as 0. Each value goes to both the keyboard view
            // and its seek bar.
            int progress = savedInstanceState.getInt(keys[i]);
            PianoView pianoView = this.pianoViews[i];
            if (pianoView != null) {
                pianoView.setProgress(progress);
            }
            SeekMenuBarLayout seekMenuBarLayout = this.seekBars[i];
            if (seekMenuBarLayout != null) {
                seekMenuBarLayout.setPianoKeySeekBarProgress(progress);
            }
            i++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the driver that onPause stopped, and resumes the banner if it exists.
        MidiDriver driver = this.midiDriver;
        if (driver != null) {
            driver.start();
        }
        BannerAdHolder holder = this.bannerAd;
        if (holder != null) {
            holder.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        int index = 0;
        String[] keys = progressKeys;
        int length = keys.length;
        while (index < length) {
            String str = keys[index];
            SeekMenuBarLayout seekMenuBarLayout = this.seekBars[index];
            // A missing bar is saved as 50, the same default that bindViews uses on a fresh start.
            // The values are written before the superclass saves its state.
            savedInstanceState.putInt(str, seekMenuBarLayout != null ? seekMenuBarLayout.getPianoKeySeekBarProgress() : 50);
            index++;
        }
        super.onSaveInstanceState(savedInstanceState);
    }
}
