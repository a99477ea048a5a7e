package com.ralmelin.files

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopBarTest {
    private val app = AppDriver()
    private val folders = setOf("Documents", "Smoke_Test_Folder")

    @Before
    fun start() {
        app.start().waitFor("Got it").click("Got it")
    }

    private fun files() = app.names().filter { it !in folders }

    private fun sortBy(field: String): List<String> {
        app.clickDesc("Sort")
        app.click(field)
        return files()
    }

    private fun foldersFirst() = assertEquals(folders, app.names().take(2).toSet())

    @Test
    fun searchIgnoresCaseAndCloseOrBackShowsTheWholeFolder() {
        app.clickDesc("Search")
        app.type("Search", "DOC")
        assertEquals(listOf("Documents"), app.names())
        app.type("DOC", "   ")
        assertEquals(2, app.names().size)
        app.type("   ", "smoke")
        assertEquals(listOf("Smoke_Test_Folder"), app.names())
        app.back()
        assertEquals(2, app.names().size)
        assertFalse(app.viewModel.uiState.value.isSearching)

        app.clickDesc("Search")
        app.type("Search", "doc")
        app.clickDesc("Close search")
        assertEquals(2, app.names().size)
    }

    @Test
    fun sortFlipsOnTheSameFieldKeepsFoldersFirstAndSurvivesARestart() {
        val now = System.currentTimeMillis()
        for ((name, size, age) in listOf(Triple("b.txt", 10, 3), Triple("a.zip", 1000, 1), Triple("c.md", 100, 2))) {
            File(app.workspace, name).apply { writeText("x".repeat(size)); setLastModified(now - age * 100_000L) }
        }
        app.start().waitFor("a.zip")
        assertEquals(listOf("a.zip", "b.txt", "c.md"), files())
        foldersFirst()

        assertEquals(listOf("b.txt", "c.md", "a.zip"), sortBy("Size"))
        assertEquals(listOf("a.zip", "c.md", "b.txt"), sortBy("Size"))
        foldersFirst()
        app.clickDesc("Sort")
        assertTrue(app.withDesc("Descending").isNotEmpty())
        app.click("Date")
        assertEquals(listOf("b.txt", "c.md", "a.zip"), files())
        assertEquals(listOf("c.md", "b.txt", "a.zip"), sortBy("Type"))
        foldersFirst()

        app.start().waitFor("a.zip")
        assertEquals(listOf("c.md", "b.txt", "a.zip"), files())
    }

    @Test
    fun gridAndHiddenFilesSurviveARestartAndUnknownStoredValuesFallBack() {
        File(app.workspace, ".secret").writeText("s")
        app.clickDesc("Show hidden files")
        app.waitFor(".secret")
        app.clickDesc("Grid view")
        app.start().waitFor(".secret")
        assertTrue(app.withDesc("List view").isNotEmpty())

        app.menu(".secret", "Properties")
        assertTrue(app.has("Properties") && app.has("1 B"))
        app.click("Close")
        app.click("Documents")
        app.waitFor("welcome.txt")
        app.back()
        app.clickDesc("Hide hidden files")
        app.waitFor(".secret", shown = false)

        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("indic_files_prefs", Context.MODE_PRIVATE)
            .edit().putString("view_mode", "TABLE").putString("sort_field", "COLOUR").commit()
        app.start().waitFor("Documents")
        assertTrue(app.withDesc("Grid view").isNotEmpty())
        assertEquals(listOf("Documents", "Smoke_Test_Folder"), app.names())
    }
}
