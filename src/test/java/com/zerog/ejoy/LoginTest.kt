/*
 * Robolectric tests of the login screen, run against whatever server the Parse SDK is set up with.
 * Each test starts LoginActivity as the launcher would, drives the ActivityLoginBinding views, and
 * uses waitUntil to wait for results posted to the main looper. company() saves a uniquely named
 * Entreprise record. startedUrl() checks that MainActivity was started, then builds it to read the
 * URL its WebView loaded.
 */
package com.zerog.ejoy

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.zerog.ejoy.databinding.ActivityLoginBinding
import com.zerog.ejoy.ui.login.LoginActivity
import com.zerog.ejoy.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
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
import java.net.URL
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app = RuntimeEnvironment.getApplication()
    // Started as the launcher starts the app
    private val activity = Robolectric.buildActivity(
        LoginActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()
    /**
     * DataBinderMapper returns ActivityLoginBinding for activity_login, so this cast holds.
     */
    private val binding = activity.viewDataBinding as ActivityLoginBinding
    private val inputMethodManager = app.getSystemService(InputMethodManager::class.java)!!
    private val keyboard = shadowOf(inputMethodManager)

    /** Saves a company through the Parse SDK and returns its (lower-case) code and URL. */
    private fun company(): Pair<String, String> {
        // The random UUID keeps records from separate runs apart; its string form is lower-case
        // hex, so the whole code is lower-case.
        val code = "acme-" + UUID.randomUUID()
        val url = "https://example.com/qcm/$code"
        ParseObject("Entreprise").apply { put("name", code); put("urlQCM", url) }.save()
        return code to url
    }

    private fun startedUrl(): String? {
        // The lookup ends asynchronously, so the looper runs until the activity finishes;
        // Robolectric only records the intent it started.
        waitUntil { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The recorded intent is never launched, so MainActivity is built here from it to see
        // which URL it loads.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return shadowOf(main.viewDataBinding!!.wv).lastLoadedUrl
    }

    @Test
    fun startSavesTheInstallation() {
        // Passes once the installation saved at start-up has been given a server id.
        waitUntil { ParseInstallation.getCurrentInstallation().objectId != null }
    }

    @Test
    fun loginScreenIsBoundToItsViewModel() {
        assertTrue(activity.viewModel.model === activity)
        binding.code.setText("abc")
        assertEquals("abc", activity.viewModel.field)
        activity.viewModel.field = "xyz"
        // Model-to-view changes go through a change notification and a rebind on a later frame, so
        // they need the looper to run; view-to-model above is immediate.
        waitUntil { binding.code.text.toString() == "xyz" }
    }

    @Test
    fun validatedCodeOpensTheQuestionnaire() {
        val (code, url) = company()
        // The code is upper-cased and padded with spaces; the questionnaire still opening shows
        // the lookup matches the stored code despite them.
        binding.code.setText("  ${code.uppercase()} ")
        binding.validate.performClick()
        // Runs the pending rebind now, so the loading bar is checked while the lookup is still
        // under way.
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.loading.visibility)
        assertEquals(url, startedUrl())
    }

    @Test
    fun lookupWorksAfterTheViewModelIsStoppedAndStarted() {
        // As BaseFragment's onStop and onStart call it
        activity.viewModel.onDestroyView()
        activity.viewModel.onViewCreated()
        val (code, url) = company()
        binding.code.setText(code)
        binding.validate.performClick()
        assertEquals(url, startedUrl())
    }

    @Test
    fun keyboardDoneOpensTheQuestionnaire() {
        val (code, url) = company()
        binding.code.setText(code)
        // Plays the keyboard's Done key, which reaches the editor action listener that bind
        // installs.
        binding.code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(url, startedUrl())
    }

    @Test
    fun unknownCodeShowsTheErrorUntilEdited() {
        binding.code.setText("nobody-" + UUID.randomUUID())
        binding.validate.performClick()
        waitUntil { binding.error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.activity_login_error_no_such_code), binding.error.text.toString())
        assertFalse(activity.isFinishing)

        // Any edit clears the error, and the rebind then hides the view.
        binding.code.setText("other")
        waitUntil { binding.error.visibility == View.GONE }
        assertNull(activity.viewModel.error)
    }

    @Test
    fun editingCancelsTheLookup() {
        val (code, _) = company()
        val undelivered = mutableListOf<Throwable>()
        // RxJava sends errors that can no longer reach a disposed subscriber to this global
        // handler, so an empty list means the cancelled lookup raised none.
        RxJavaPlugins.setErrorHandler { undelivered += it }
        try {
            binding.code.setText(code)
            binding.validate.performClick()
            binding.code.setText("$code-changed")
            // The edit cancels the pending lookup at once, without waiting for its answer.
            assertFalse(activity.viewModel.loading)
            // Gives the cancelled lookup time to answer, then runs the looper once so anything it
            // posted is delivered before the checks.
            Thread.sleep(1000)
            waitUntil { true }
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), undelivered)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unreachableBackEndShowsTheUnknownError() {
        // Nothing listens on port 9; the SDK's retries are made quick, then both are put back.
        val server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server").apply { isAccessible = true }
        val retryDelay = Class.forName("com.parse.ParseRequest")
            .getMethod("setDefaultInitialRetryDelay", Long::class.java).apply { isAccessible = true }
        // Keeps the configured server address so the finally block can restore it.
        val url = server.get(null)
        server.set(null, URL("http://localhost:9/parse/"))
        retryDelay.invoke(null, 1L)
        try {
            binding.code.setText("acme")
            binding.validate.performClick()
            waitUntil { binding.error.visibility == View.VISIBLE }
        } finally {
            server.set(null, url)
            retryDelay.invoke(null, 1000L)
        }
        // A failure other than an unknown code shows the generic error message.
        assertEquals(app.getString(R.string.activity_login_error_unknown), binding.error.text.toString())
        assertFalse(activity.isFinishing)
        assertFalse(activity.viewModel.loading)
    }

    @Test
    fun touchOutsideTheCodeDismissesTheKeyboard() {
        binding.code.requestFocus()
        // Makes the activity report the code field as its current focus.
        shadowOf(activity).setCurrentFocus(binding.code)
        inputMethodManager.showSoftInput(binding.code, 0)
        binding.code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(keyboard.isSoftInputVisible)
        binding.validate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // A touch on the code field leaves the keyboard up; a touch on another view hides it.
        assertFalse(keyboard.isSoftInputVisible)
    }
}
