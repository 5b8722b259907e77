/*
 * Asks the User Messaging Platform for the user's ad consent and reports the outcome to a
 * ConsentListener. gatherConsent starts an asynchronous consent-info update and also checks the
 * stored consent state at once. When the update succeeds, the consent form is loaded and shown if
 * required, and the state is checked again after that. Both checks go through maybeShow, whose
 * shared shown flag mutes ads-allowed results after the first one. An update failure goes to
 * onError instead.
 */
package app.core;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConsentForm {
    public static final Companion Companion = new Companion(null);

    public interface ConsentListener {
        void onResult(boolean canRequestAds, boolean formDismissed);

        void onError(int code, String message);
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Stays set for this instance's lifetime once an ads-allowed result has been reported, which
     * mutes later ads-allowed results.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);

    /**
     * Example: a returning user whose saved consent allows ads gets onResult(true, false) from the
     * immediate check, and the later form callback finds shown set and reports nothing. A new user
     * gets onResult(false, false), then (true, true) or (false, true) after the form.
     */
    private final void maybeShow(final ConsentInformation consentInformation, final ConsentListener listener,
            final boolean consented) {
        if (consentInformation.canRequestAds()) {
            if (!this.shown.get()) {
                this.shown.set(true);
                listener.onResult(true, consented);
            }
        } else {
            listener.onResult(false, consented);
        }
    }

    private final ConsentRequestParameters buildForm(final Activity activity) {
        ConsentRequestParameters form = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        Intrinsics.checkNotNull(form);
        return form;
    }

    public final void gatherConsent(final Activity activity, final ConsentListener listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        Intrinsics.checkNotNullExpressionValue(consentInformation, "getConsentInformation(...)");
        consentInformation.requestConsentInfoUpdate(activity, buildForm(activity), () -> {
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(consentInformation, "$consentInformation");
            Intrinsics.checkNotNullParameter(listener, "$listener");
            // The form's error argument is ignored, so the outcome is decided by canRequestAds
            // alone, with consented passed as true.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
                Intrinsics.checkNotNullParameter(consentInformation, "$consentInformation");
                Intrinsics.checkNotNullParameter(listener, "$listener");
                this.maybeShow(consentInformation, listener, true);
            });
        }, error -> {
            Intrinsics.checkNotNullParameter(listener, "$listener");
            int code = error.getErrorCode();
            String message = error.getMessage();
            Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
            listener.onError(code, message);
        });
        // This runs right after the update is started, so it sees the consent state saved earlier,
        // not the result of this update.
        maybeShow(consentInformation, listener, false);
    }
}
