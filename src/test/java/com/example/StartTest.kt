/*
 * Launches MainActivity from the package's launch intent, as a home screen would, then checks the
 * first screen's texts and prints its semantics tree. createEmptyComposeRule owns no activity. It
 * works on the Compose content of whichever activity ActivityScenario starts.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as a launcher does; the README's start command runs this test alone. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherIntentShowsGatewayAndTabs() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! fails the test if no activity is registered as the package's launcher entry.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // use closes the scenario, so the activity is torn down after the checks.
        ActivityScenario.launch<MainActivity>(intent).use {
            // These are the app title, the server and role heading, and the four tab labels, each
            // of which must be on the first screen.
            listOf("Contoso TMS", "Select Server & Portal Role", "Portal", "Quick Links", "Diagnostics", "About")
                .forEach { rule.onNodeWithText(it).assertExists() }
            // Writes the resolved activity class and the node tree to standard output for
            // inspection.
            println("First screen of ${intent.component?.className}:\n" + rule.onRoot().printToString())
        }
    }
}
