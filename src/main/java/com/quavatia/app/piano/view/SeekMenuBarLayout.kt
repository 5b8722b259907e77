/*
 * A menu bar that drives a PianoView's scroll position and zoom and holds a sustain toggle. Init
 * inflates the layout and makes this object the click, long-click and seek listener of its
 * children. The SeekBar's 0 to 100 progress is the scroll position, and any change of it scrolls
 * the piano. Zoom buttons move the scale in 0.1 steps, resize the thumb and notify the listener.
 * Once pianoView is set, updateScale must run after the piano has a width so that the arrow step
 * and thumb size exist.
 */
package com.quavatia.app.piano.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.quavatia.app.piano.R
import kotlin.math.roundToInt
import recording.TooltipHelper

/**
 * View class for menubar of piano key seekbar.
 */
class SeekMenuBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : LinearLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * The zoom callbacks receive the scale that tryZoom accepted, not the previous one.
     */
    interface SeekMenuBarListener {
        fun onZoomIn(scale: Float)
        fun onZoomOut(scale: Float)
        fun onResetRequested()
        fun onSustainChanged(isOn: Boolean)
    }

    /**
     * Set to -1 so the first valid measurement always builds a thumb.
     */
    private var thumbWidth = -1
    private var thumbHeight = -1
    var pianoView: PianoView? = null
    private var sustainButton: View? = null
    private var pianoKeySeekBar: SeekBar? = null
    /**
     * Seekbar units per arrow press. It stays 0 until updateScale runs, and while it is 0 the
     * arrows jump straight to 0 or 100.
     */
    private var progressStep = 0
    var listener: SeekMenuBarListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.piano_key_seek_menubar, this, true)

        findViewById<View>(R.id.keyboard_sustain)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_keyboard_sustain)
        }
        sustainButton = findViewById(R.id.keyboard_sustain)

        findViewById<View>(R.id.seekbar_left)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            setOnLongClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_seekbar_scroll_left)
        }

        findViewById<View>(R.id.seekbar_right)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            setOnLongClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_seekbar_scroll_right)
        }

        findViewById<SeekBar>(R.id.seekbar)?.apply {
            setOnSeekBarChangeListener(this@SeekMenuBarLayout)
            // The seek listener is already attached, but pianoView is still null here, so this
            // starting position scrolls nothing.
            progress = 50
        }
        pianoKeySeekBar = findViewById(R.id.seekbar)

        findViewById<View>(R.id.seekbar_zoomin)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            setOnLongClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_seekbar_zoom_in)
        }
        findViewById<View>(R.id.seekbar_zoomout)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            setOnLongClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_seekbar_zoom_out)
        }
        findViewById<View>(R.id.seekbar_zoomreset)?.apply {
            setOnClickListener(this@SeekMenuBarLayout)
            TooltipHelper.setTooltip(this, R.string.tooltip_seekbar_zoom_reset)
        }
    }

    /**
     * With progress 30 and step 12 the result is 18, and with progress 5 it clamps to 0.
     */
    private fun stepProgressDown() {
        var progress = 0
        if (progressStep != 0) {
            progress = pianoKeySeekBarProgress - progressStep
            if (progress < 0)
                progress = 0
        }
        pianoKeySeekBar?.progress = progress
    }

    private fun stepProgressUp() {
        var progress = 100
        if (progressStep != 0) {
            progress = pianoKeySeekBarProgress + progressStep
            if (progress > 100)
                progress = 100
        }
        pianoKeySeekBar?.progress = progress
    }

    private fun toggleSustain() {
        // Without a sustain button the toggle does nothing and the listener is not told.
        val button = sustainButton ?: return
        val isOn = !button.isSelected
        button.isSelected = isOn
        listener?.onSustainChanged(isOn)
    }

    var pianoKeySeekBarProgress: Int
        get() = pianoKeySeekBar?.progress ?: 0
        set(progress) {
            pianoKeySeekBar?.progress = progress
        }

    fun isSustainOn(): Boolean =
        sustainButton?.isSelected ?: false

    fun setSustainOn(isOn: Boolean) {
        sustainButton?.isSelected = isOn
    }

    /**
     * Scales the thumb bitmap to the width of the visible part of the piano.
     */
    private fun updateThumb() {
        val p = pianoView ?: return
        val s = pianoKeySeekBar ?: return

        // make bitmap drawable
        val layoutWidth = p.layoutWidth
        val pianoWidth = p.pianoWidth
        // Half the seekbar width times the visible share of the piano: layoutWidth 1000, seekbar
        // 800 and pianoWidth 4000 give 1000*800/4000/2 = 100 px.
        val fw = (layoutWidth * s.measuredWidth).toFloat() / pianoWidth / 2
        val w = fw.toInt()
        val h = s.measuredHeight
        // skip when the size is unknown or unchanged
        if (w <= 0 || h <= 0)
            return
        // The cache stops the bitmap from being rebuilt on every zoom step that leaves the size
        // unchanged.
        if (thumbWidth == w && thumbHeight == h)
            return
        thumbWidth = w
        thumbHeight = h
        val d = ContextCompat.getDrawable(context, R.drawable.positionbar_handle) as BitmapDrawable
        val b = d.bitmap
        if (b != null)
            s.thumb = BitmapDrawable(resources, Bitmap.createScaledBitmap(b, w, h, true))
        // The track is inset by the thumb width on each side, matching the thumb's offset.
        s.thumbOffset = w
        s.setPadding(w, 0, w, 0)
    }

    /**
     * Re-posts itself every 100 ms while its view stays pressed. The first post stops the chain
     * once the view is released.
     */
    private inner class LongPressRepeater(private val view: View?) : Runnable {
        fun startRepeating() {
            view?.postDelayed(this, 100)
        }

        override fun run() {
            view ?: return
            if (view.isPressed) {
                when (view.id) {
                    R.id.seekbar_left -> stepProgressDown()
                    R.id.seekbar_right -> stepProgressUp()
                    R.id.seekbar_zoomin -> zoomIn()
                    R.id.seekbar_zoomout -> zoomOut()
                }
                view.postDelayed(this, 100)
            }
        }
    }

    private fun zoomIn() {
        val p = pianoView ?: return
        val scale = p.zoomScale
        if (scale < 2f) {
            // Working in tenths avoids float drift: 1.3 gives 13 + 1 = 14, so 1.4. The guard above
            // stops further steps once the scale reaches 2.0.
            val nextScale = (scale * 10 + 1).roundToInt() / 10f
            if (p.tryZoom(nextScale)) {
                updateThumb()
                listener?.onZoomIn(nextScale)
            }
        }
    }

    private fun zoomOut() {
        val p = pianoView ?: return
        val scale = p.zoomScale
        if (scale > 0.4f) {
            // 0.5 gives 5 - 1 = 4, so 0.4. The guard then stops any further steps down.
            val nextScale = (scale * 10 - 1).roundToInt() / 10f
            if (p.tryZoom(nextScale)) {
                updateThumb()
                listener?.onZoomOut(nextScale)
            }
        }
    }

    fun updateScale() {
        val p = pianoView ?: return
        // This returns before the piano is measured, which also keeps the division below from
        // dividing by zero.
        if (p.pianoWidth <= 0)
            return
        updateThumb()

        // Integer math turns the visible share in percent into a step of one twentieth: 1000 * 100
        // / 4000 = 25, then 25 / 20 = 1. A share under 20% gives 0.
        progressStep = (p.layoutWidth * 100 / p.pianoWidth / 20)
        // This applies the current position again to the new geometry.
        p.scrollTo(pianoKeySeekBarProgress)
    }

    override fun onClick(v: View?) {
        if (v == null)
            return

        when (v.id) {
            R.id.seekbar_zoomin -> zoomIn()
            // Reset is left entirely to the listener, and this class does not touch the scale for
            // it.
            R.id.seekbar_zoomreset -> listener?.onResetRequested()
            R.id.seekbar_zoomout -> zoomOut()
            R.id.seekbar_left -> stepProgressDown()
            R.id.seekbar_right -> stepProgressUp()
            R.id.keyboard_sustain -> toggleSustain()
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Returning true consumes the press, so no extra click fires on release. Only the arrows
        // and zoom buttons have long-click listeners.
        val repeater = LongPressRepeater(v)
        repeater.startRepeating()
        return true
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // This scrolls for every change, including ones made by the arrows and the setter,
        // whatever the value of fromUser.
        pianoView?.scrollTo(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
