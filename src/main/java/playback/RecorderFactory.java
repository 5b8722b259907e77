/*
 * Builds a MediaRecorder with the Context constructor, which needs API level S.
 */
package playback;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class RecorderFactory {
    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
