/*
 * Draws a full-range piano keyboard in one custom view and turns touches and SongPlayer messages
 * into note-on and note-off calls on midiDriver. The init block builds the white and black
 * KeyboardKey lists in rising note order. layoutKeys gives each key its rectangle whenever size or
 * zoom changes. scrollTo turns a 0..100 progress into a pixel offset that onDraw, keyAt and
 * showKey all share. A key's code field records who holds it: -1 when free, a pointer id for a
 * finger, or PLAYBACK for a recorded note, so touch and playback do not release each other's keys.
 */
package com.quavatia.app.piano.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.core.Settings
import app.keyboard.KeyboardKey
import app.keyboard.PianoKeyInfo
import com.quavatia.app.piano.MainActivity
import com.quavatia.app.piano.R
import playback.SongPlayer

// Settings' lazy instance; Kotlin reads the Java field Companion only where its type is given.
private val settingsCompanion: Settings.Companion = Settings.Companion

/**
 * An 88-key piano, A0 to C8, wider than the view and scrolled by progress 0..100. Keyboard 0 is
 * R.id.pianoView_1, keyboard 1 R.id.pianoView_2. Each key's width is its MIDI note; its height and
 * top are its octave and its place among the keys of its colour in that octave.
 */
class PianoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface LayoutListener {
        fun onLayout()
    }

    /** What the keyboard tells the screen while a recording plays back. */
    interface RecordPlayListener {
        fun onTransposeChanged(transpose: Int)
        fun setSeekProgress(keyboard: Int, progress: Int)
        fun enableSustain()
        fun disableSustain()
        fun onPlaybackEnded(transpose: Int, sustain: Boolean)
    }

    companion object {
        /**
         * MIDI 21 is A0 and 108 is C8, which gives 88 keys: 52 white and 36 black.
         */
        private const val FIRST_NOTE = 21
        private const val LAST_NOTE = 108
        private const val WHITE_KEY_DP = 40f
        /**
         * Stored in a key's code when playback pressed it, kept apart from -1 (free) and from the
         * pointer id a touch stores.
         */
        private const val PLAYBACK = Int.MAX_VALUE
        private val NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")
        /**
         * The place of each pitch class among the white keys of its octave, C=0 up to B=6, or -1
         * for a black key. BLACK_PLACE numbers C# to A# as 0..4 the same way, and a non-negative
         * BLACK_PLACE entry is what makes a key black.
         */
        private val WHITE_PLACE = intArrayOf(0, -1, 1, -1, 2, 3, -1, 4, -1, 5, -1, 6)
        private val BLACK_PLACE = intArrayOf(-1, 0, -1, 1, -1, -1, 2, -1, 3, -1, 4, -1)
        private val PRESSED = intArrayOf(android.R.attr.state_pressed)
    }

    var onPianoViewLayoutListener: LayoutListener? = null
    var onPianoViewRecordPlayListener: RecordPlayListener? = null
    var midiDriver: MainActivity.PianoMidiDriver? = null
    var canPress = true

    /**
     * Read once during construction from the id set by the XML attributes; a view whose id is
     * assigned later stays keyboard 0.
     */
    private val keyboardIndex = if (id == R.id.pianoView_2) 1 else 0
    /**
     * The stored scale is clamped to the same 0.4 to 2 range that tryZoom accepts.
     */
    var zoomScale = settingsCompanion.getInstance().getScale(context, keyboardIndex).coerceIn(0.4f, 2f)
        private set
    private var labelsVisible = settingsCompanion.getInstance().isLabelVisible(context)
    /**
     * Starting at 50 puts the middle of the piano in view; offset is the pixel form of progress,
     * and scrollTo keeps the two in step.
     */
    private var progress = 50
    private var offset = 0

    /**
     * One drawable per colour is shared by every key of that colour, so drawKey sets its state and
     * bounds before each draw.
     */
    private val whiteDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.piano_key_white)!!
    private val blackDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.piano_key_black)!!
    private val whites = ArrayList<KeyboardKey>()
    private val blacks = ArrayList<KeyboardKey>()
    /**
     * Maps a pointer id to the key that pointer holds, so up, move and cancel events know what to
     * release.
     */
    private val pointerKeys = HashMap<Int, KeyboardKey>()
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    val layoutWidth: Int
        get() = width

    val pianoWidth: Int
        get() = whiteKeyWidth() * whites.size

    init {
        // Keys are made in rising note order, and layoutKeys relies on that order to match
        // whites[w] and blacks[b] to notes. Note 60 has pitch class 0 (white), height 60/12 - 1 =
        // 4, top 0 and label "C4". Note 22 has pitch class 10 (black), height 0, top 4 and label
        // "A#0".
        for (note in FIRST_NOTE..LAST_NOTE) {
            val pitchClass = note % 12
            val black = BLACK_PLACE[pitchClass] >= 0
            val key = KeyboardKey()
            key.width = note
            key.height = note / 12 - 1
            key.top = if (black) BLACK_PLACE[pitchClass] else WHITE_PLACE[pitchClass]
            key.type = if (black) PianoKeyInfo.KeyColor.BLACK else PianoKeyInfo.KeyColor.WHITE
            key.setAction(PianoKeyInfo.KeyAction.DO)
            key.label = NAMES[pitchClass] + key.height
            key.keyDrawable = if (black) blackDrawable else whiteDrawable
            (if (black) blacks else whites).add(key)
        }
    }

    /**
     * At scale 1.0 and density 2.0, 40 dp is 80 px, so pianoWidth is 52 * 80 = 4160.
     */
    private fun whiteKeyWidth(): Int = (WHITE_KEY_DP * zoomScale * resources.displayMetrics.density).toInt()

    /** Places every key for the current size and zoom. */
    private fun layoutKeys() {
        val whiteWidth = whiteKeyWidth()
        val blackWidth = whiteWidth * 3 / 5
        // Black keys cover the top three fifths of the height, while white keys run the full
        // height.
        val blackHeight = height * 3 / 5
        var whiteCount = 0
        var w = 0
        var b = 0
        for (note in FIRST_NOTE..LAST_NOTE) {
            if (BLACK_PLACE[note % 12] >= 0) {
                // A black key straddles the line after the whites laid so far. With whites 80 px
                // wide, blacks are 48 px; A#0 follows one white, so its left edge is 80 - 24 = 56
                // and it spans 56..104.
                val left = whiteCount * whiteWidth - blackWidth / 2
                blacks[b++].areaOfKeys = arrayOf(Rect(left, 0, left + blackWidth, blackHeight))
            } else {
                val left = whiteCount++ * whiteWidth
                whites[w++].areaOfKeys = arrayOf(Rect(left, 0, left + whiteWidth, height))
            }
        }
        // Labels scale with the key width, at 30 percent of one white key.
        labelPaint.textSize = whiteWidth * 0.3f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rectangles depend on the height and the offset depends on the width, so both are rebuilt
        // whenever the size changes.
        layoutKeys()
        scrollTo(progress)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The listener is told after every layout pass, so it can read layoutWidth and pianoWidth
        // again.
        onPianoViewLayoutListener?.onLayout()
    }

    fun isKeyboardVisible(): Boolean = visibility == VISIBLE

    /** Scrolls so that [progress] percent of the hidden part of the piano lies left of the view. */
    fun scrollTo(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        // Integer arithmetic, multiplication first: a 4160 px piano in a 1080 px view at progress
        // 50 gives 3080 * 50 / 100 = 1540. A piano narrower than the view gets offset 0.
        offset = maxOf(0, pianoWidth - width) * this.progress / 100
        invalidate()
    }

    fun setProgress(progress: Int) {
        scrollTo(progress)
    }

    /** Applies and keeps a scale from 0.4 to 2.0; false when it is out of range or unchanged. */
    fun tryZoom(scale: Float): Boolean {
        // The bounds allow for float rounding around 0.4 and 2.0; an equal scale returns false
        // without saving or laying out again.
        if (scale < 0.399f || scale > 2.001f || scale == zoomScale) return false
        zoomScale = scale
        settingsCompanion.getInstance().setScale(context, keyboardIndex, scale)
        layoutKeys()
        // Keeping progress rather than offset holds the same relative position as the piano width
        // changes. The listener is told directly because the view's own size is unchanged, so no
        // onSizeChanged follows.
        scrollTo(progress)
        onPianoViewLayoutListener?.onLayout()
        return true
    }

    /** Shows or hides the note labels, and keeps the choice. */
    fun setLabelsVisible(on: Boolean) {
        labelsVisible = on
        settingsCompanion.getInstance().setLabelVisible(context, on)
        invalidate()
    }

    /**
     * Searches the black keys by octave (height) and by place among the blacks (top). Returns null
     * when that octave has no such key, as in octave 8, which has no black key.
     */
    fun findKeyForNoteOn(index: Int, keyNumber: Int): KeyboardKey? =
        blacks.firstOrNull { it.height == index && it.top == keyNumber }

    /**
     * The same search over the white keys; octave 0 holds only A0 and B0, with tops 5 and 6.
     */
    fun findKeyForNoteOff(index: Int, keyNumber: Int): KeyboardKey? =
        whites.firstOrNull { it.height == index && it.top == keyNumber }

    private fun keyAt(x: Float, y: Float): KeyboardKey? {
        // Touch x is in view space; adding offset moves it into the piano space the rectangles
        // use. Blacks are tried first, so where a black key lies over a white one, the black key
        // is the one found.
        val px = (x + offset).toInt()
        val py = y.toInt()
        return blacks.firstOrNull { it.hitTest(px, py) } ?: whites.firstOrNull { it.hitTest(px, py) }
    }

    private fun press(pointer: Int, key: KeyboardKey?) {
        // Does nothing on empty space, while canPress is false, or when the key is already held by
        // another pointer or by playback.
        if (key == null || !canPress || key.code != -1) return
        key.code = pointer
        pointerKeys[pointer] = key
        midiDriver?.onNoteOn(keyboardIndex, key)
        invalidate()
    }

    private fun release(pointer: Int) {
        // A pointer that holds nothing, such as one that went down between keys, returns here with
        // no note-off.
        val key = pointerKeys.remove(pointer) ?: return
        key.resetCode()
        midiDriver?.onNoteOff(keyboardIndex, key)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val i = event.actionIndex
                press(event.getPointerId(i), keyAt(event.getX(i), event.getY(i)))
            }
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount) {
                // Sliding onto another key releases the old one and presses the new one.
                val pointer = event.getPointerId(i)
                val key = keyAt(event.getX(i), event.getY(i))
                // The comparison is by identity, so moving within the same key does nothing. If
                // the new key is held elsewhere, press refuses it, and this pointer holds nothing
                // until it reaches a free key.
                if (key !== pointerKeys[pointer]) {
                    release(pointer)
                    press(pointer, key)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> release(event.getPointerId(event.actionIndex))
            // The ids are copied first because release removes entries from pointerKeys while the
            // loop runs.
            MotionEvent.ACTION_CANCEL -> pointerKeys.keys.toList().forEach { release(it) }
        }
        // Returning true keeps the rest of the gesture coming to this view, including moves and
        // ups for pointers that hit no key.
        return true
    }

    /** Plays one message of SongPlayer on this keyboard. */
    fun handlePlaybackMessage(msg: Message) {
        val listener = onPianoViewRecordPlayListener
        // From the branches: 0 is transpose, 2 and 4 are note on, 3 and 5 are note off, 6 and 7
        // are sustain on and off, and 1 is the end of playback.
        when (msg.what) {
            0 -> listener?.onTransposeChanged(msg.obj as Int)
            2, 4 -> {
                val key = msg.obj as KeyboardKey
                // A key already down, by touch or by playback, gets no second note-on, yet showKey
                // still brings it into view.
                if (key.code == -1) {
                    key.code = PLAYBACK
                    midiDriver?.onNoteOn(keyboardIndex, key)
                    invalidate()
                }
                showKey(key)
            }
            3, 5 -> {
                val key = msg.obj as KeyboardKey
                // Only a key that playback holds is let go, so a recorded note-off does not cut a
                // note a finger is holding.
                if (key.code == PLAYBACK) {
                    key.resetCode()
                    midiDriver?.onNoteOff(keyboardIndex, key)
                    invalidate()
                }
            }
            6 -> {
                midiDriver?.setSustain(true)
                listener?.enableSustain()
            }
            7 -> {
                midiDriver?.setSustain(false)
                listener?.disableSustain()
            }
            1 -> {
                // Keys left down are released before the listener hears of the end, with the
                // transpose and sustain values carried in the message.
                stopPlayback()
                val state = msg.obj as SongPlayer.MidiState
                listener?.onPlaybackEnded(state.transpose, state.sustain)
            }
        }
    }

    /** Releases the keys that playback left down. */
    fun stopPlayback() {
        // Walks a new combined list; keys held by fingers are left down.
        for (key in whites + blacks) {
            if (key.code == PLAYBACK) {
                key.resetCode()
                midiDriver?.onNoteOff(keyboardIndex, key)
            }
        }
        invalidate()
    }

    /** Scrolls the keyboard, through its seek bar, so that a key out of sight comes into view. */
    private fun showKey(key: KeyboardKey) {
        val area = key.areaOfKeys?.get(0) ?: return
        val hidden = pianoWidth - width
        // Returns when the whole piano fits the view, or when the key's whole rectangle is already
        // in sight.
        if (hidden <= 0 || (area.left >= offset && area.right <= offset + width)) return
        // Aims to centre the key. With 3080 px hidden, a 1080 px view and a key centred at 3000,
        // (3000 - 540) * 100 / 3080 = 79. The offset is not changed here; the value goes to the
        // listener for its seek bar.
        val target = ((area.centerX() - width / 2) * 100 / hidden).coerceIn(0, 100)
        onPianoViewRecordPlayListener?.setSeekProgress(keyboardIndex, target)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Drawing happens in piano space; whites come first so the shorter black keys paint over
        // them.
        canvas.translate(-offset.toFloat(), 0f)
        whites.forEach { drawKey(canvas, it, Color.DKGRAY) }
        blacks.forEach { drawKey(canvas, it, Color.WHITE) }
        canvas.restore()
    }

    private fun drawKey(canvas: Canvas, key: KeyboardKey, labelColor: Int) {
        val area = key.areaOfKeys?.get(0) ?: return
        // Skips keys that lie wholly outside the visible window from offset to offset + width.
        if (area.right < offset || area.left > offset + width) return
        val drawable = key.keyDrawable
        // Any held key looks pressed, whether a finger or playback holds it.
        drawable.state = if (key.code != -1) PRESSED else EMPTY_STATE_SET
        drawable.bounds = area
        drawable.draw(canvas)
        if (labelsVisible) {
            labelPaint.color = labelColor
            // The label's baseline sits one text height above the key's bottom edge.
            canvas.drawText(key.label, area.exactCenterX(), area.bottom - labelPaint.textSize, labelPaint)
        }
    }
}
