package recording

import android.content.Context
import android.view.View
import androidx.appcompat.widget.TooltipCompat
import baserandom.BaseRandom
import random.ThreadRandom

/**
 * Tooltips, the screen width and the program's random numbers.
 */
object TooltipHelper {
    private val random: BaseRandom = ThreadRandom()

    fun setTooltip(view: View, resId: Int) {
        TooltipCompat.setTooltipText(view, view.context.getString(resId))
    }

    /** The screen width in pixels. */
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** A random number from [from] up to, but not including, [until]. */
    fun randomInt(from: Int, until: Int): Int = random.randomInt(from, until)
}
