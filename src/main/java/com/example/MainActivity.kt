/*
 * Runs a single-activity Compose app that shows a logo splash for a fixed time and then crossfades
 * to a WebView that loads SITE_URL, or to an offline message when the network flag is false.
 * MainActivity turns on edge-to-edge drawing and hosts SchoolLoftApp inside the app theme.
 * SchoolLoftApp owns the splash flag and the online state collected from NetworkObserver, and it
 * passes that state down to SchoolLoftWebView. SplashScreen clears the flag through its callback
 * once the delay has passed.
 */
package com.example

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.delay

/**
 * The splash stays on screen for 1500 ms before onTimeout runs, and the 400 ms crossfade then
 * follows.
 */
const val SPLASH_DELAY_MS = 1500L

const val SITE_URL = "https://example.com/"

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the layout below pads for the navigation bar
        // and paints its own status-bar strip.
        enableEdgeToEdge()
        setContent {
            MyApplicationTheme {
                SchoolLoftApp()
            }
        }
    }
}

@Composable
fun SchoolLoftApp() {
    val context = LocalContext.current
    // The observer is created once per composition and reused on recomposition, but it is not kept
    // across activity recreation as showSplash is.
    val networkObserver = remember { NetworkObserver(context) }
    // Seeding from isCurrentlyOnline gives a real value on the first frame before the flow emits,
    // and collection pauses while the lifecycle is below STARTED.
    val isOnline by networkObserver.isOnline.collectAsStateWithLifecycle(initialValue = networkObserver.isCurrentlyOnline())

    // Keep track of whether the splash screen is still visible
    var showSplash by rememberSaveable { mutableStateOf(true) }
    val isDark = isSystemInDarkTheme()
    // One colour is used both for the Scaffold container and for the status-bar strip, so the two
    // match in dark and light mode.
    val surfaceBackground = if (isDark) Color(0xFF0F172A) else Color(0xFFE5E7EB)

    // Zero content insets stop the Scaffold from adding inset padding, which is why its padding
    // parameter is ignored here.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = surfaceBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This strip is exactly the status-bar height, which pushes the content below the
            // status bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(surfaceBackground)
            )
            // weight(1f) gives this box all the column height left over after the strip.
            Box(modifier = Modifier.fillMaxSize().weight(1f)
            ) {
                // Because showSplash is saveable, the splash is not replayed after rotation once
                // it has been set to false.
                Crossfade(
                    targetState = showSplash,
                    animationSpec = tween(400),
                    label = "splash_crossfade"
                ) { showSplashFrame ->
                    if (showSplashFrame) {
                        SplashScreen(
                            onTimeout = { showSplash = false }
                        )
                    } else {
                        // Main Web View
                        SchoolLoftWebView(
                            isOnline = isOnline,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SplashScreen(onTimeout: () -> Unit) {
    // The effect starts once when the splash enters composition, and if it leaves before 1500 ms
    // the coroutine is cancelled and onTimeout never runs.
    LaunchedEffect(Unit) {
        delay(SPLASH_DELAY_MS)
        onTimeout()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(painter = painterResource(R.drawable.ic_school_loft_logo), contentDescription = stringResource(R.string.app_name))
    }
}

@Composable
fun SchoolLoftWebView(isOnline: Boolean, modifier: Modifier = Modifier) {
    // Going offline removes the AndroidView from composition, and coming back online builds a new
    // WebView that reloads SITE_URL from the start.
    if (isOnline) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to an external browser.
                    webViewClient = WebViewClient()
                    // The factory runs only when the view is created, so recomposition does not
                    // reload the page.
                    loadUrl(SITE_URL)
                }
            },
            modifier = modifier
        )
    } else {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(text = "You are offline", color = MaterialTheme.colorScheme.onBackground)
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

/**
 * This preview renders the whole app, which starts in the splash state because showSplash begins
 * as true.
 */
@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    MyApplicationTheme {
        SchoolLoftApp()
    }
}
