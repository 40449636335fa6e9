/*
 * Robolectric tests of the questionnaire screen. open() builds MainActivity from an intent
 * carrying the URL. The tests check the WebView's settings, the loading bar collapsing once the
 * page finishes, back navigation, and the close confirmation. answer() clicks a button on the
 * latest confirmation dialog, and startedLogin() reads Robolectric's record of the next started
 * activity.
 */
package com.zerog.ejoy

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.zerog.ejoy.ui.login.LoginActivity
import com.zerog.ejoy.ui.main.MainActivity
import com.zerog.ejoy.ui.main.MainActivityVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val url = "https://example.com/qcm"

    /**
     * Defaults to the intent that MainActivityVM builds for the URL; the no-URL test passes a
     * plain intent instead.
     */
    private fun open(intent: Intent = MainActivityVM.intent(app, url)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun MainActivity.web() = shadowOf(viewDataBinding!!.wv)

    /** Answers the confirmation that the last action showed. */
    private fun answer(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // alertTitle is the appcompat id of the dialog's title view, used to check that this is
        // the close confirmation.
        val title = dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!
        assertEquals(app.getString(R.string.activity_main_close_confirmation), title.text.toString())
        dialog.getButton(button).performClick()
        // Lets the click's handlers run on the main looper before the caller checks the result.
        waitUntil { true }
    }

    /**
     * The null-safe chain gives false when no activity was started.
     */
    private fun MainActivity.startedLogin() = shadowOf(this).nextStartedActivity?.component?.className == LoginActivity::class.java.name

    @Test
    fun loadsTheUrlWithScriptsAndStorage() {
        val activity = open()
        assertEquals(url, activity.web().lastLoadedUrl)
        val settings = activity.viewDataBinding!!.wv.settings
        assertTrue(settings.javaScriptEnabled)
        assertTrue(settings.domStorageEnabled)
    }

    @Test
    fun finishedPageHidesTheLoadingBar() {
        val activity = open()
        val binding = activity.viewDataBinding!!
        // Before the page finishes, the bar keeps its height from the layout.
        assertTrue(binding.loading.layoutParams.height > 0)
        // Robolectric's WebView renders nothing: the test plays the renderer's page-finished callback.
        activity.web().webViewClient.onPageFinished(binding.wv, url)
        waitUntil { binding.loading.layoutParams.height == 0 }
        assertTrue(activity.viewModel.webVM!!.loaded)
        // Once loaded, the WebView's background is transparent as well.
        assertEquals(Color.TRANSPARENT, activity.web().backgroundColor)
    }

    @Test
    fun withoutUrlLoginOpensAgain() {
        val activity = open(Intent(app, MainActivity::class.java))
        assertTrue(activity.startedLogin())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backGoesBackInHistoryThenAsks() {
        val activity = open()
        activity.web().setCanGoBack(true)
        activity.onBackPressed()
        // While there is history, back only steps the WebView back and asks nothing.
        assertEquals(1, activity.web().goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.web().setCanGoBack(false)
        activity.onBackPressed()
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        // The negative answer keeps the screen open and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.onBackPressed()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Accepting after back returns to the login screen.
        assertTrue(activity.startedLogin())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeAsksThenFinishesWithoutLogin() {
        val activity = open()
        activity.viewDataBinding!!.close.performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        // Unlike back, confirming the close button finishes without starting the login screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
