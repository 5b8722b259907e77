/*
 * Plays one audio file at a time and reports start, release and completion to an optional
 * listener. play reuses the held MediaPlayer, creating one only when none is held. stop releases
 * the player and clears the field, so the next play builds a new one. When a track ends, the
 * completion callback calls stop before onCompletion, so the listener gets onReleased first and
 * then onCompletion.
 */
package playback;

import kotlin.jvm.internal.Intrinsics;

import android.media.MediaPlayer;

public final class AudioPlayer {

    private MediaPlayer player;
    private PlayerListener listener;

    /**
     * Completion callback target: because it goes through stop, isPlaying is already false when
     * onCompletion runs.
     */
    private static void handleCompletion(AudioPlayer audioPlayer, MediaPlayer p) {
        Intrinsics.checkNotNullParameter(audioPlayer, "this$0");
        audioPlayer.stop();
        PlayerListener listener = audioPlayer.listener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    public final boolean isPlaying() {
        MediaPlayer player = this.player;
        // False whenever no player is held, which is the case before the first play and after
        // stop.
        return player != null && player.isPlaying();
    }

    public final void play(String audioPath) {
        // A null path does nothing. If any step throws, the exception is dropped, onStarted is not
        // called and the player stays held.
        if (audioPath != null) {
            try {
                if (this.player == null) {
                    this.player = new MediaPlayer();
                }
                MediaPlayer player = this.player;
                if (player != null) {
                    // A reused player is reset first, as setDataSource needs the idle state.
                    player.reset();
                    player.setDataSource(audioPath);
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(completed -> handleCompletion(this, completed));
                }
                PlayerListener listener = this.listener;
                if (listener != null) {
                    listener.onStarted();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public final void stop() {
        MediaPlayer player = this.player;
        if (player != null) {
            player.release();
        }
        this.player = null;
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onReleased();
        }
    }

    public interface PlayerListener {
        void onReleased();

        void onCompletion();

        void onStarted();
    }
}
