package com.ralmelin.files

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: launches MainActivity in Robolectric and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = AppDriver().start().waitFor("Documents")
        println("Screen of MainActivity:")
        app.texts().forEach { println("  $it") }
    }
}
