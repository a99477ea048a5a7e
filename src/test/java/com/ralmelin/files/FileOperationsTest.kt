package com.ralmelin.files

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileOperationsTest {
    private val app = AppDriver()

    @Before
    fun start() {
        app.start().waitFor("Got it").click("Got it")
    }

    @Test
    fun newFolderAndNewFileAreMadeAndReportedOnce() {
        app.clickDesc("New folder")
        app.type("Folder name", "Projects")
        app.click("Create")
        app.waitFor("Projects").waitFor("Folder 'Projects' created")
        assertTrue(File(app.workspace, "Projects").isDirectory)
        app.waitFor("Folder 'Projects' created", shown = false)
        assertNull(app.viewModel.uiState.value.userMessage)

        app.clickDesc("New file")
        app.type("File name", "notes")
        app.type("Content", "hello")
        app.click("Create")
        app.waitFor("notes.txt")
        assertEquals("hello", File(app.workspace, "notes.txt").readText())
    }

    @Test
    fun renameDeleteAndProperties() {
        app.menu("Documents", "Properties")
        assertTrue(app.has("1 item(s)") && app.has("Folder") && app.has(app.workspace.path) && app.has("Read Write"))
        app.click("Close")

        app.menu("Smoke_Test_Folder", "Rename")
        app.type("New name", "Tests")
        app.click("Rename")
        app.waitFor("Tests")
        assertTrue(File(app.workspace, "Tests/test_sample.txt").isFile)

        app.menu("Tests", "Delete")
        assertTrue(app.has("Delete Tests?"))
        app.click("Delete")
        app.waitFor("Deleted 'Tests'")
        assertFalse(File(app.workspace, "Tests").exists())
    }

    @Test
    fun emptyNamesStayInTheDialogs() {
        app.clickDesc("New folder")
        app.click("Create")
        assertTrue(app.has("Folder name cannot be empty"))
        app.click("Cancel")
        app.clickDesc("New file")
        app.click("Create")
        assertTrue(app.has("File name cannot be empty"))
        app.click("Cancel")
        app.menu("Documents", "Rename")
        app.type("New name", "  ")
        app.click("Rename")
        assertTrue(app.has("Name cannot be empty"))
        assertTrue(File(app.workspace, "Documents").isDirectory)
    }

    @Test
    fun existingNamesAreRefusedWithTheRepositorysMessage() {
        app.clickDesc("New folder")
        app.type("Folder name", "Documents")
        app.click("Create")
        app.waitFor("Error creating folder: A folder named 'Documents' already exists")

        app.click("Documents")
        app.waitFor("welcome.txt")
        app.clickDesc("New file")
        app.type("File name", "welcome.txt")
        app.click("Create")
        app.waitFor("Error creating file: A file named 'welcome.txt' already exists")
        app.back()

        app.menu("Documents", "Rename")
        app.type("New name", "Smoke_Test_Folder")
        app.click("Rename")
        app.waitFor("Rename failed: An item named 'Smoke_Test_Folder' already exists")
        assertTrue(File(app.workspace, "Documents/welcome.txt").isFile)
    }
}
