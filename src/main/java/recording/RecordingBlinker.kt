package recording

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

/**
 * Counts in before a recording: shows count, count - 1, ... 1 in the title view, one a second,
 * then hides it and tells the listener that recording can start.
 */
class RecordingBlinker(private val titleView: TextView?, private val count: Int, private val listener: Listener) {
    fun interface Listener {
        fun onMidiReady()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var remaining = 0

    private val tick = object : Runnable {
        override fun run() {
            if (remaining > 0) {
                titleView?.text = remaining.toString()
                titleView?.visibility = View.VISIBLE
                remaining--
                handler.postDelayed(this, 1000)
            } else {
                titleView?.visibility = View.GONE
                listener.onMidiReady()
            }
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        remaining = count
        tick.run()
    }

    fun stop() {
        handler.removeCallbacks(tick)
        titleView?.visibility = View.GONE
    }
}
