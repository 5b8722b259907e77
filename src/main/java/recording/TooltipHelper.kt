package recording

import android.content.Context
import android.view.View
import androidx.appcompat.widget.TooltipCompat
import kotlin.random.Random
import random.ThreadRandom

/**
 * Tooltips, the screen width and the program's random numbers.
 */
object TooltipHelper {
    private val random: Random = ThreadRandom()

    fun setTooltip(view: View, resId: Int) {
        TooltipCompat.setTooltipText(view, view.context.getString(resId))
    }

    /** The screen width in pixels. */
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** A random number from [from] up to, but not including, [until]. */
    fun randomInt(from: Int, until: Int): Int = random.nextInt(from, until)
}
