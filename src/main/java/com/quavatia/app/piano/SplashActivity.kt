package com.quavatia.app.piano

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.ads.loader.AppOpenAdManager
import androidx.activity.OnBackPressedCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import app.core.ConsentForm
import app.core.Settings
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import recording.TooltipHelper

// Settings' lazy instance; Kotlin reads the Java field Companion only where its type is given.
private val settingsCompanion: Settings.Companion = Settings.Companion

class SplashActivity : BaseActivity() {
	override fun getLayoutResId(): Int = R.layout.activity_splash

	override fun initViews(savedInstanceState: Bundle?) {
		// Ignore back presses while the splash is shown.
		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() { /* consume */ }
		})
		requestConsent()
	}

	private fun requestConsent() {
		val consent = ConsentForm()
		consent.gatherConsent(this, object : ConsentForm.ConsentListener {
			override fun onResult(consent: Boolean, formAvailable: Boolean) {
				// A positive consent result moves on with ads. A refusal reported after the form, or
				// an error, opens the main screen without them.
				if (consent) {
					// Initialize the AdMob SDK only when consent allows ad requests.
					val splash = this@SplashActivity
					// The app continues only from the SDK's initialization callback, so the ad
					// manager below is built after MobileAds is ready.
					MobileAds.initialize(splash) { continueToApp(splash) }
				} else if (formAvailable) {
					launchMainActivity()
				}
			}

			override fun onError(errorCode: Int, errorMessage: String) {
				launchMainActivity()
			}
		})
	}

	private fun continueToApp(activity: SplashActivity) {
		// Create the app-open ad manager now that the SDK is initialized.
		val pa = activity.application as? PianoApplication
		// The cast gives null for any other Application type, and then no manager is stored.
		pa?.appOpenAdManager = AppOpenAdManager.AppOpenConfig(activity.application, null, 2, null).build()

		// Donors skip the ad.
		if (settingsCompanion.getInstance().getForJy(this)) {
			findViewById<TextView>(R.id.splash_message)?.setText(R.string.thank_you_for_donating)
			lifecycleScope.launch {
				delay(1500)
				launchMainActivity()
			}
			return
		}

		// Random gate - only show the intro ad about half the time.
		val showAd = TooltipHelper.randomInt(1, 10) % 2 == 0
		if (showAd) {
			// Start loading the ad, then try to show it after 3s.
			appOpenAdManager?.loadAd()
			lifecycleScope.launch {
				delay(3000)
				// The 3 s wait gives the load time to finish. If nothing can be shown, the main
				// screen opens at once.
				if (!showAdIfAvailable(activity)) activity.launchMainActivity()
			}
		} else {
			lifecycleScope.launch {
				delay(1500)
				activity.launchMainActivity()
			}
		}
	}

	private fun showAdIfAvailable(activity: SplashActivity): Boolean {
		val manager = appOpenAdManager
		// When tryShow returns true, the main screen opens only on dismissal, so it is never
		// launched twice.
		return manager != null && manager.tryShow(activity, object : FullScreenContentCallback() {
			override fun onAdDismissedFullScreenContent() {
				activity.launchMainActivity()
			}

			override fun onAdShowedFullScreenContent() {}
		})
	}

	private fun launchMainActivity() {
		val intent = Intent(this, MainActivity::class.java)
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
		// finish() removes the splash so back can't return to it.
		intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP or
					Intent.FLAG_ACTIVITY_SINGLE_TOP
		)
		startActivity(intent)
		@Suppress("DEPRECATION")
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
		finish()
	}
}
