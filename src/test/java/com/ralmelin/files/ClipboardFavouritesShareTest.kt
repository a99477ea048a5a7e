package com.ralmelin.files

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClipboardFavouritesShareTest {
    private val app = AppDriver()
    private val welcome get() = File(app.workspace, "Documents/welcome.txt")

    @Before
    fun start() {
        app.start().waitFor("Got it").click("Got it")
        app.click("Documents")
        app.waitFor("welcome.txt")
    }

    private fun paste(expect: String) {
        app.click("Paste")
        app.waitFor(expect)
        assertFalse(app.has("Paste"))
    }

    @Test
    fun copyAndCutPasteIntoAnotherFolderOrBesideTheSource() {
        app.menu("welcome.txt", "Copy")
        assertTrue(app.has("Copied: welcome.txt"))
        paste("welcome_copy.txt")
        app.menu("welcome.txt", "Copy")
        paste("welcome_copy_1.txt")
        assertEquals(welcome.readText(), File(welcome.parentFile, "welcome_copy_1.txt").readText())

        app.menu("welcome_copy.txt", "Cut")
        app.back()
        app.click("Smoke_Test_Folder")
        paste("welcome_copy.txt")
        assertEquals(welcome.readText(), File(app.workspace, "Smoke_Test_Folder/welcome_copy.txt").readText())
        assertFalse(File(welcome.parentFile, "welcome_copy.txt").exists())
        app.menu("welcome_copy.txt", "Cut")
        paste("Operation failed: An item named 'welcome_copy.txt' already exists")
        assertEquals(welcome.readText(), File(app.workspace, "Smoke_Test_Folder/welcome_copy.txt").readText())

        app.menu("test_sample.txt", "Copy")
        app.click("Cancel")
        assertFalse(app.has("Paste"))
        assertTrue(app.viewModel.uiState.value.clipboardItem == null)
    }

    @Test
    fun aMarkedFileInASubfolderIsListedUnderFavouritesUntilUnmarked() {
        app.menu("welcome.txt", "Favourite")
        assertEquals(1, app.withDesc("Favourite").size)
        app.back()
        app.click("Favourites")
        app.waitFor("welcome.txt")
        app.menu("welcome.txt", "Unfavourite")
        app.waitFor("welcome.txt", shown = false)
        app.click("Files")
        app.click("Documents")
        app.waitFor("welcome.txt")
        assertTrue(app.withDesc("Favourite").isEmpty())
    }

    @Test
    fun shareAndOpenHandTheFileProvidersUriToTheSystem() {
        val activity = shadowOf(app.controller.get())
        app.menu("welcome.txt", "Share")
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.ralmelin.files.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
        assertEquals(welcome.readText(), resolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() })

        app.click("welcome.txt")
        val view = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        assertEquals("text/plain", view.type)
    }
}
