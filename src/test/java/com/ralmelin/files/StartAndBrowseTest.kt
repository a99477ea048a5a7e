package com.ralmelin.files

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndBrowseTest {
    private val app = AppDriver()

    @Test
    fun firstStartSeedsTheWorkspaceAndOnboardingClosesForGood() {
        app.start().waitFor("Documents")
        assertTrue(File(app.workspace, "Documents/welcome.txt").isFile)
        assertTrue(File(app.workspace, "Smoke_Test_Folder/test_sample.txt").isFile)
        assertEquals(listOf("Documents", "Smoke_Test_Folder"), app.names())
        assertTrue(app.has("Storage Access"))
        app.click("Got it")
        assertFalse(app.has("Storage Access"))

        File(app.workspace, "Documents/welcome.txt").delete()
        app.start().waitFor("Documents")
        assertFalse(app.has("Storage Access"))
        assertFalse(File(app.workspace, "Documents/welcome.txt").exists())
    }

    @Test
    fun foldersOpenAndCrumbsAndBackGoUp() {
        app.start().waitFor("Got it").click("Got it")
        File(app.workspace, "Documents/Inner").mkdir()
        app.click("Documents")
        app.waitFor("welcome.txt")
        assertEquals(listOf("Inner", "welcome.txt"), app.names())
        assertEquals(1, app.withDesc("Home").size)
        app.click("Inner")
        assertEquals(listOf("Workspace", "Documents", "Inner"), app.viewModel.uiState.value.breadcrumbs.map { it.title })
        app.click("Workspace")
        app.waitFor("Smoke_Test_Folder")
        assertEquals(1, app.viewModel.uiState.value.breadcrumbs.size)

        app.click("Documents")
        app.waitFor("welcome.txt")
        app.back()
        app.waitFor("Smoke_Test_Folder")
        assertFalse(app.has("welcome.txt"))
    }
}
