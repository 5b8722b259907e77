/*
 * A LinearLayout-based menu bar inflates the display menu layout, wires its buttons, volume seek
 * bar and digital-font text readouts, and forwards user actions to an optional
 * DisplayMenuBarListener. The constructor runs setupVolumeBar before setupViews. Text updates read
 * the listener when one is set and otherwise fall back to Settings values or zero. Button
 * selection doubles as toggle state: the label and stage buttons are seeded from Settings, and the
 * record button's selection is what isRecording reports. The recording and ready indicators blink
 * with an alpha animation and disable the opposite button until they are switched off.
 */
package com.quavatia.app.piano.view

import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.quavatia.app.piano.R
import app.core.Settings
import app.dialog.ImmersiveAlertBuilder
import kotlin.jvm.internal.Ref
import playback.RecordingController
import recording.TooltipHelper

// Settings' lazy instance; Kotlin reads the Java field Companion only where its type is given.
private val settingsCompanion: Settings.Companion = Settings.Companion

class DisplayMenuBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Callbacks the bar uses to read host state and to hand off actions, since it keeps no
     * instrument, zoom, transpose or playback state of its own.
     */
    interface DisplayMenuBarListener {
        fun getInstrumentIndex(): Int
        fun onInstrumentChanged(index: Int)
        fun getZoomScale(keyboard: Int): Float
        fun isKeyboardVisible(keyboard: Int): Boolean
        fun getTranspose(): Int
        fun isPlaying(): Boolean
        fun stopPlayback()
        fun showRecordingList()
        fun setLabelsVisible(enabled: Boolean)
        fun setStage(enabled: Boolean)
        fun stopRecording()
        fun setRecordingType(type: RecordingController.Mode)
        fun onDisplayMenuShowPopupMenu(anchor: View?)
    }

    /**
     * While null, clicks that need the host do nothing, and readouts fall back to Settings, or to
     * zero for transpose.
     */
    var listener: DisplayMenuBarListener? = null
    /**
     * Set in setupVolumeBar and read by the seek bar callback, which writes the music stream
     * volume through it.
     */
    private var audioManager: AudioManager? = null

    private var panelView: View? = null
    private var levelText: TextView? = null
    private var instrumentText: TextView? = null
    private var volumeText: TextView? = null
    private var transposeText: TextView? = null
    private var recordingText: TextView? = null
    private var volumeBar: SeekBar? = null

    /**
     * Each button reference stays null if the inflated layout lacks its id, and the toggles that
     * use it then do nothing.
     */
    private var labelButton: View? = null
    private var playButton: View? = null
    private var recordButton: View? = null
    private var stageButton: View? = null

    /**
     * True while the container is too narrow for the level text; it makes updateLevelText return
     * early.
     */
    private var narrowLayout = false

    init {
        // Attaching to this layout makes the inflated children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.display_menu_bar, this, true)

        findViewById<View>(R.id.btnInstrument)?.let {
            it.setOnClickListener(this)
            TooltipHelper.setTooltip(it, R.string.instrument_select_tip)
        }

        findViewById<View>(R.id.btnMenu)?.let {
            it.setOnClickListener(this)
            TooltipHelper.setTooltip(it, R.string.menu_tip)
        }

        findViewById<View>(R.id.btnMetronome)?.let {
            it.setOnClickListener(this)
            // Selection starts from Settings.isLabelVisible, and toggleLabels flips it and passes
            // the new value to the listener.
            it.isSelected = settingsCompanion.getInstance().isLabelVisible(context)
            TooltipHelper.setTooltip(it, R.string.metronome_tip)
            labelButton = it
        }

        findViewById<View>(R.id.btnRecord)?.let {
            it.setOnClickListener(this)
            it.isSelected = false
            TooltipHelper.setTooltip(it, R.string.record_tip)
            recordButton = it
        }

        findViewById<View>(R.id.btnPlay)?.let {
            it.setOnClickListener(this)
            it.isSelected = false
            TooltipHelper.setTooltip(it, R.string.play_tip)
            playButton = it
        }

        findViewById<View>(R.id.btnSetting)?.let {
            it.setOnClickListener(this)
            it.isSelected = settingsCompanion.getInstance().isStage(context)
            TooltipHelper.setTooltip(it, R.string.setting_tip)
            stageButton = it
        }

        // setupVolumeBar must run first, because setupViews calls updateVolumeText, which does
        // nothing until volumeBar is assigned.
        setupVolumeBar()
        setupViews()
    }

    private fun setupViews() {
        // The font loads only when the context is an AppCompatActivity; otherwise the typeface is
        // null and findTextView gives the views the default typeface.
        val typeface = (context as? AppCompatActivity)?.assets?.let {
            Typeface.createFromAsset(it, "digital-7.ttf")
        }

        // Detect narrow layout to handle overflow
        findViewById<View>(R.id.displayContainer)?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val width = v?.width ?: 0
            // Width is 0 before the first layout pass, so the check is skipped then.
            if (width > 0) {
                // Narrow when the container is under three times the count text's width, e.g. 300
                // < 120 * 3 = 360 hides the level text. While narrow, updateLevelText returns
                // early, so the text is refreshed once the container is wide again.
                if (width < (transposeText?.width ?: 0) * 3) {
                    narrowLayout = true
                    levelText?.visibility = INVISIBLE
                } else {
                    levelText?.visibility = VISIBLE
                    // Refreshes only on the narrow-to-wide transition, not on every layout change.
                    if (narrowLayout) {
                        narrowLayout = false
                        updateLevelText()
                    }
                }
            }
        }

        // The layout listener above reads transposeText, which is assigned from here on; it only
        // fires after layout, by which time these fields are set.
        panelView = findViewById(R.id.panel)
        levelText = findTextView(typeface, R.id.tvLevel)
        instrumentText = findTextView(typeface, R.id.tvSetting)
        volumeText = findTextView(typeface, R.id.tvVolume)
        transposeText = findTextView(typeface, R.id.tvCount)
        recordingText = findTextView(typeface, R.id.tvRecording)?.apply {
            visibility = GONE
        }

        // These run inside the constructor, before any listener can be set, so they show Settings
        // or zero values; callers refresh them after assigning listener.
        updateLevelText()
        updateInstrumentText()
        updateVolumeText()
        setPanelVisible(false)
        updateTransposeText()
    }

    private fun setupVolumeBar() {
        // The non-null cast holds because AUDIO_SERVICE returns an AudioManager.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

        volumeBar = findViewById<SeekBar>(R.id.volumeBar)?.apply {
            // Max equals the stream's maximum index, so progress maps one to one onto the stream
            // volume.
            max = maxVolume
            progress = currentVolume
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
                    // Only user drags write to AudioManager; programmatic changes from setVolume
                    // just refresh the thumb and text.
                    if (fromUser) {
                        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, p, 0)
                    }
                    updateVolumeThumb()
                    updateVolumeText()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        updateVolumeThumb()
    }

    private fun findTextView(typeface: Typeface?, viewId: Int): TextView? {
        return findViewById<TextView>(viewId)?.apply { this.typeface = typeface }
    }

    // ===== Dialogs =====

    private fun showInstrumentDialog() {
        // The mutable holder carries the chosen index from the item lambda to the OK lambda.
        val idx = Ref.IntRef()
        idx.element = listener?.getInstrumentIndex() ?: 0

        ImmersiveAlertBuilder(context).apply {
            setIcon(R.drawable.ic_setting)
            setTitle(R.string.instrument_title)
            // A tap only records the choice; OK applies it and Cancel discards it.
            setSingleChoiceItems(R.array.instrument_select, idx.element) { _, which ->
                idx.element = which
            }
            setPositiveButton(R.string.ok) { d, _ ->
                d.dismiss()
                listener?.onInstrumentChanged(idx.element)
                updateInstrumentText()
            }
            setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }
            showImmersive()
        }
    }

    // ===== Toggle methods =====

    fun toggleStage() {
        stageButton?.let {
            val v = !it.isSelected
            it.isSelected = v
            // The new state is persisted to Settings before the listener is told.
            settingsCompanion.getInstance().setStage(context, v)
            listener?.setStage(v)
        }
    }

    fun setPanelVisible(visible: Boolean) {
        panelView?.visibility = if (visible) VISIBLE else GONE
    }

    // ===== Display updates =====

    fun updateTransposeText() {
        val transpose = listener?.getTranspose() ?: 0
        // Only a positive value uses num_records; zero and negative values both go to no_records,
        // still formatted with the number.
        transposeText?.text = if (transpose > 0) {
            context.getString(R.string.num_records, transpose)
        } else {
            context.getString(R.string.no_records, transpose)
        }
    }

    private fun updateVolumeText() {
        volumeBar?.let { seekBar ->
            val vol = seekBar.progress * 100 / seekBar.max
            volumeText?.text = context.getString(R.string.volume, vol)
        }
    }

    fun updateLevelText() {
        if (narrowLayout) return

        // With a listener, the second scale counts only when keyboard 1 is visible; without one,
        // only when stage mode is stored in Settings; otherwise it is 0f.
        val (h, s) = if (listener != null) {
            val h = listener!!.getZoomScale(0)
            val s = if (listener!!.isKeyboardVisible(1)) listener!!.getZoomScale(1) else 0f
            Pair(h, s)
        } else {
            val st = settingsCompanion.getInstance()
            val h = st.getScale(context, 0)
            val s = if (st.isStage(context)) st.getScale(context, 1) else 0f
            Pair(h, s)
        }

        levelText?.let { text ->
            if (s > 0) {
                text.text = context.getString(
                    R.string.dual_level, (h * 100).toInt(), (s * 100).toInt()
                )
            } else {
                text.text = context.getString(R.string.single_level, (h * 100).toInt())
            }
        }
    }

    // ===== Recording states =====

    fun setMidiRecordingState(
        on: Boolean, recordingType: RecordingController.Mode = RecordingController.Mode.MIDI
    ) {
        if (on) {
            // The record button stays disabled while recording runs and is re-enabled in the off
            // branch.
            recordButton?.isEnabled = false
            updateTransposeText()
            recordingText?.let { tv ->
                val label =
                    if (recordingType == RecordingController.Mode.MIDI) R.string.recording_midi else R.string.recording
                tv.setText(label)
                tv.visibility = VISIBLE
            }
            playButton?.isSelected = true

            // Start blink animation for both recording text and play button
            val blinkAnim = getBlinkAnimation()
            // One Animation instance is shared, so the text and the play button blink in step.
            recordingText?.startAnimation(blinkAnim)
            playButton?.startAnimation(blinkAnim)
        } else {
            updateTransposeText()
            // The off branch clears the animations; hiding alone would not stop the repeating
            // blink.
            recordingText?.let { it.visibility = GONE; it.clearAnimation() }
            playButton?.apply { clearAnimation(); isSelected = false }
            recordButton?.isEnabled = true
        }
    }

    fun setRecordingIndicator(
        on: Boolean, recordingType: RecordingController.Mode = RecordingController.Mode.MIDI
    ) {
        if (on) {
            // Selecting the record button marks recording as running for isRecording and makes the
            // next record click call stopRecording.
            recordButton?.isSelected = true
            // Playback is blocked while the ready indicator is on.
            playButton?.isEnabled = false
            recordingText?.setText(if (recordingType == RecordingController.Mode.MIDI) R.string.midi_rec_ready else R.string.mic_rec_ready)
            recordingText?.visibility = VISIBLE
            val blinkAnim = getBlinkAnimation()
            recordButton?.startAnimation(blinkAnim)
            recordingText?.startAnimation(blinkAnim)
        } else {
            recordButton?.isSelected = false
            playButton?.isEnabled = true
            recordingText?.visibility = GONE
            recordButton?.clearAnimation()
            recordingText?.clearAnimation()
        }
    }

    // ===== Public setters =====

    fun setVolume(volume: Int) {
        // SeekBar notifies its listener only when the value changes, so the explicit refreshes
        // cover the case where the new volume equals the old one.
        volumeBar?.progress = volume
        updateVolumeThumb()
        updateVolumeText()
    }

    fun isStageOn(): Boolean = stageButton?.isSelected ?: false

    fun isRecording(): Boolean = recordButton?.isSelected ?: false

    // ===== Private helpers =====

    private fun updateVolumeThumb() {
        volumeBar?.let {
            // Progress 0 swaps the thumb to the sound-off icon; any other value uses sound-on.
            it.thumb = ContextCompat.getDrawable(
                context,
                if (it.progress == 0) R.drawable.ic_sound_off else R.drawable.ic_sound_on
            )
        }
    }

    private fun updateInstrumentText() {
        // The index is used directly on the instrument_select array, so it must be in its range or
        // the lookup throws.
        val idx = listener?.getInstrumentIndex() ?: settingsCompanion.getInstance().getInstrumentType(context)
        val names = resources.getStringArray(R.array.instrument_select)
        instrumentText?.text = names[idx]
    }

    private fun getBlinkAnimation(): Animation =
        AlphaAnimation(0.0f, 1.0f).apply {
            duration = 600
            interpolator = DecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }

    private fun togglePlayback() {
        // A null listener counts as not playing, and the call to showRecordingList is then a no-op
        // too.
        if (listener?.isPlaying() == true) {
            listener?.stopPlayback()
        } else {
            listener?.showRecordingList()
        }
    }

    private fun toggleLabels() {
        labelButton?.let {
            val g = !it.isSelected
            it.isSelected = g
            listener?.setLabelsVisible(g)
        }
    }

    private fun onRecordClick() {
        recordButton?.let {
            // A selected button means a recording is running, so the click stops it; otherwise a
            // mode list opens.
            if (it.isSelected) {
                listener?.stopRecording()
            } else {
                ImmersiveAlertBuilder(context).apply {
                    setIcon(R.drawable.ic_info)
                    setTitle(R.string.record_sub_menu)
                    // Item 0 picks MIDI; any other index picks MIC.
                    setItems(context.resources.getStringArray(R.array.record_mode)) { _, which ->
                        listener?.setRecordingType(
                            if (which == 0) RecordingController.Mode.MIDI else RecordingController.Mode.MIC
                        )
                    }
                    showImmersive()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The dispatch is by view id, so each wired button needs one of these ids to react.
        when (v?.id) {
            R.id.btnInstrument -> showInstrumentDialog()
            R.id.btnMetronome -> toggleLabels()
            R.id.btnRecord -> onRecordClick()
            R.id.btnPlay -> togglePlayback()
            R.id.btnSetting -> toggleStage()
            R.id.btnMenu -> listener?.onDisplayMenuShowPopupMenu(v)
        }
    }

    fun setRunningRecording(startRec: Boolean) {
        // Sets the running flag read by isRecording and onRecordClick without touching animations
        // or the play button.
        recordButton?.isSelected = startRec
    }

    companion object
}
