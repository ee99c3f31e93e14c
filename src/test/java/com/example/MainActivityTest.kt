/*
 * Robolectric tests that take MainActivity through its splash, web page, offline message and
 * recreation, and that check the theme and Greeting. The main looper is advanced by hand, so
 * delayed work runs only inside idle. Screen contents are read as semantics text and the WebView's
 * last loaded URL. Loss and return of the network are simulated by calling the registered
 * callbacks directly.
 */
package com.example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.view.*
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.core.view.children
import com.example.ui.theme.MyApplicationTheme
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!

    // Online, as Robolectric starts offline.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).also {
        // Runs inside also, before setup() creates the activity, so the activity's first
        // connectivity check already sees internet.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }.setup()

    /**
     * With the default 0, this runs only the tasks that are already due. A larger value moves the
     * clock forward so that posted delays expire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS)

    private fun show(content: @Composable () -> Unit) = launch().get().apply { setContent(content = content); idle() }

    /**
     * Depth-first search that checks the view itself before its children and returns null when
     * nothing matches.
     */
    private fun <T> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    /**
     * Joins the merged semantics configs into one string, so the tests can check for visible text
     * with a substring match.
     */
    private fun MainActivity.shown() = window.decorView.find(RootForTest::class.java)!!.semanticsOwner
        .getAllSemanticsNodes(true).joinToString { it.config.toString() }

    private fun MainActivity.page() = window.decorView.find(WebView::class.java)?.let { shadowOf(it).lastLoadedUrl }

    @Test
    fun launchShowsTheSplashLogo() = assertTrue("School Loft" in launch().get().shown())

    @Test
    fun splashGivesWayToThePageAndStaysGoneAfterRecreate() {
        val activity = launch()
        idle(SPLASH_DELAY_MS + 1000)
        assertEquals(SITE_URL, activity.get().page())
        assertFalse("School Loft" in activity.recreate().get().shown())
    }

    @Test
    fun pageGivesWayToTheOfflineMessageAndComesBack() {
        val activity = launch().get()
        idle(SPLASH_DELAY_MS + 1000)
        // Every held callback hears onLost. The idle() call after it lets the change reach the UI.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        idle()
        assertTrue("You are offline" in activity.shown() && activity.page() == null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        idle()
        assertEquals(SITE_URL, activity.page())
    }

    @Test
    fun themeFollowsTheSystem() {
        var background: Any? = null
        val theme = @Composable { MyApplicationTheme { background = MaterialTheme.colorScheme.background } }
        show(theme)
        assertEquals(lightColorScheme().background, background)
        // Night mode applies only to activities created afterwards, so show launches a fresh one.
        RuntimeEnvironment.setQualifiers("+night")
        show(theme)
        assertEquals(darkColorScheme().background, background)
    }

    @Test
    fun greetingSaysHello() = assertTrue("Hello Ann!" in show { Greeting("Ann") }.shown())
}
