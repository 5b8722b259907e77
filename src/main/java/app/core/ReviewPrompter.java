/*
 * Asks Google Play for an in-app review when at least five whole days separate two calls to
 * maybeRequestReview. The time of each call is stored under "date" in private preferences. If an
 * earlier time exists and the gap is five days or more, requestReview fetches ReviewInfo
 * asynchronously and launches the review flow once that task succeeds.
 */
package app.core;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import com.google.android.gms.tasks.Task;

public final class ReviewPrompter {
    private final void requestReview(final AppCompatActivity activity) {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            Intrinsics.checkNotNullExpressionValue(manager, "create(...)");
            final Task task = manager.requestReviewFlow();
            Intrinsics.checkNotNullExpressionValue(task, "requestReviewFlow(...)");
            task.addOnCompleteListener(completedTask -> {
                Intrinsics.checkNotNullParameter(manager, "$manager");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(completedTask, "task");
                if (completedTask.isSuccessful()) {
                    manager.launchReviewFlow(activity, (ReviewInfo) completedTask.getResult());
                }
            });
        } catch (Exception e) {
            // The review prompt is best effort; failures are ignored.
        }
    }

    public final void maybeRequestReview(final AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        final SharedPreferences prefs = activity.getSharedPreferences("in_app_review", Context.MODE_PRIVATE);
        if (prefs != null) {
            final long now = new Date().getTime();
            final long first = prefs.getLong("date", 0L);
            // The stored time is overwritten on every call, so the gap is measured from the
            // previous call. Stored on day 0 and called on day 6: 518,400,000 ms / 86,400,000 = 6,
            // which is at least 5, so a review is requested and day 6 is stored. A stored 0 means
            // there was no earlier call, and a clock set back gives a negative gap and no request.
            if (first > 0 && ((int) ((now - first) / (1000 * 24 * 60 * 60))) >= 5) {
                requestReview(activity);
            }
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                final SharedPreferences.Editor e = editor.putLong("date", now);
                if (e != null) e.apply();
            }
        }
    }
}
