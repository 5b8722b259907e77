package recording

import android.content.Context
import android.widget.Toast

/**
 * Shows short messages to the user.
 */
class Notifier {
    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
