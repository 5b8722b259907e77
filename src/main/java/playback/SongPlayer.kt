/*
 * Plays a Recording on a background thread that sleeps before each event and then turns it into a
 * Message for one of two main-looper Handlers, one per PianoView. play() saves the first view's
 * transpose and sustain, stores the song and thread, then starts the thread. run() posts MSG_START
 * with the tempo, then each event, then MSG_END carrying the saved state, then calls the listener
 * on the main thread. stop() interrupts the sleep, which run() swallows, so the end steps still
 * happen.
 */
package playback

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.quavatia.app.piano.view.PianoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Plays a Recording back through two PianoViews.
// Fires a "playback finished" callback on the main thread at the end.
class SongPlayer(val pianoView: PianoView, val pianoView2: PianoView) : Runnable {
    /**
     * Called on the main thread after any run that found a song, including runs cut short by
     * stop().
     */
    fun interface PlaybackListener {
        fun onPlaybackFinished()
    }

    /**
     * Transpose and sustain saved in play() and handed back to the first view in the MSG_END
     * message.
     */
    class MidiState {
        var transpose = 0
        var sustain = false
    }

    /**
     * These `what` codes are read by PianoView.handlePlaybackMessage.
     */
    companion object {
        private const val MSG_START = 0
        private const val MSG_END = 1
        private const val MSG_LEFT_KEY_DOWN = 2
        private const val MSG_LEFT_KEY_UP = 3
        private const val MSG_RIGHT_KEY_DOWN = 4
        private const val MSG_RIGHT_KEY_UP = 5
        private const val MSG_CUR_CHANNEL_DOWN = 6
        private const val MSG_CUR_CHANNEL_UP = 7

        private const val TYPE_NOTE_ON = 0
        private const val TYPE_NOTE_OFF = 1
        private const val TYPE_CHANNEL = 2

    }

    var listener: PlaybackListener? = null

    private var state = MidiState()

    private var song: Recording? = null
    private var pianoHandler: Handler? = null
    private var pianoHandler2: Handler? = null
    private var playbackThread: Thread? = null

    /**
     * True from play() until clearPlayback() runs, either from stop() or at the end of this
     * thread's own run.
     */
    val isPlaying: Boolean
        get() = playbackThread != null

    /**
     * Handlers are made once and reused by later plays, so view updates run on the UI thread while
     * run() sleeps elsewhere.
     */
    private fun initHandlers() {
        if (pianoHandler == null) {
            pianoHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    pianoView.handlePlaybackMessage(msg)
                }
            }
        }

        if (pianoHandler2 == null) {
            pianoHandler2 = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    pianoView2.handlePlaybackMessage(msg)
                }
            }
        }
    }

    private fun clearPlayback() {
        playbackThread = null
        song = null
    }

    /**
     * A pitch of 0 routes to the first view and any other value to the second; for example, pitch
     * 3 goes to pianoHandler2.
     */
    private fun handlerFor(event: MidiEvent): Handler? = if (event.pitch == 0) pianoHandler else pianoHandler2

    private fun viewFor(event: MidiEvent): PianoView = if (event.pitch == 0) pianoView else pianoView2

    private fun dispatchEvent(event: MidiEvent) {
        when (event.kind) {
            // Note-on events use the right-key codes and note-off events use the left-key codes;
            // pressed == 1 picks down, any other value picks up.
            TYPE_NOTE_ON -> sendNoteOn(event, if (event.pressed == 1) MSG_RIGHT_KEY_DOWN else MSG_RIGHT_KEY_UP)
            TYPE_NOTE_OFF -> {
                if (event.pressed == 1) {
                    sendNoteOff(event, MSG_LEFT_KEY_DOWN)
                } else {
                    sendNoteOff(event, MSG_LEFT_KEY_UP)
                }
            }
            // Channel events always go to the first view, whatever their pitch.
            TYPE_CHANNEL -> {
                if (event.pressed == 1) {
                    pianoHandler?.sendEmptyMessage(MSG_CUR_CHANNEL_DOWN)
                } else {
                    pianoHandler?.sendEmptyMessage(MSG_CUR_CHANNEL_UP)
                }
            }
        }
    }

    private fun sendNoteOn(event: MidiEvent, what: Int) {
        // When the view finds no matching key, the event is dropped.
        val key = viewFor(event).findKeyForNoteOn(event.index, event.keyNumber) ?: return
        val msg = Message.obtain()
        msg.what = what
        msg.obj = key
        handlerFor(event)?.sendMessage(msg)
    }

    private fun sendNoteOff(event: MidiEvent, what: Int) {
        val key = viewFor(event).findKeyForNoteOff(event.index, event.keyNumber) ?: return
        val msg = Message.obtain()
        msg.what = what
        msg.obj = key
        handlerFor(event)?.sendMessage(msg)
    }

    fun play(r: Recording?) {
        // Null or empty recordings start nothing, and the listener is not called.
        if (r == null || r.events.size <= 0) return
        // get original transpose and sustain value
        state.transpose = pianoView.midiDriver?.transpose ?: 0
        state.sustain = pianoView.midiDriver?.isSustain ?: false

        song = r
        initHandlers()
        val thread = Thread(this)
        // Stored before start, so a thread that ends at once still clears it.
        playbackThread = thread
        thread.start()
    }

    fun stop() {
        val thread = playbackThread
        // The interrupt wakes Thread.sleep with an exception that run() catches, so the fields are
        // cleared here at once.
        if (thread != null && thread.isAlive) {
            thread.interrupt()
        }
        clearPlayback()
    }

    override fun run() {
        val r = song ?: return

        try {
            val eventCount = r.events.size
            if (eventCount > 0) {
                // notify playback start
                val startMsg = Message.obtain()
                startMsg.what = MSG_START
                startMsg.obj = r.tempo
                pianoHandler?.sendMessage(startMsg)

                var event = r.events[0]
                // The timestamp is used as a delay in milliseconds since the previous event, so
                // timestamps 500 then 200 dispatch at 500 ms and 700 ms.
                Thread.sleep(event.timestamp)
                dispatchEvent(event)
                for (i in 1 until eventCount) {
                    event = r.events[i]
                    Thread.sleep(event.timestamp)
                    dispatchEvent(event)
                }
            }
        } catch (e: Exception) {
        }

        // notify playback end
        val endMsg = Message.obtain()
        endMsg.what = MSG_END
        endMsg.obj = state
        pianoHandler?.sendMessage(endMsg)

        // playback was finished. A newer play() may own the fields by now, so only this thread's
        // playback is cleared.
        if (playbackThread === Thread.currentThread()) clearPlayback()
        // The listener is read when the coroutine runs, not when it is launched.
        CoroutineScope(Dispatchers.Main).launch {
            listener?.onPlaybackFinished()
        }
    }
}
