package com.ralmelin.files

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import com.ralmelin.files.stubs.LocalDocumentsProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowContentProvider

/** Mounted folders: a tree from the system folder picker, served by [LocalDocumentsProvider]. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SafTest.PostOQuery::class])
class SafTest {
    /** ShadowContentResolver calls the pre-O query(), which a DocumentsProvider refuses; a device takes the Bundle one. */
    @Implements(DocumentsProvider::class)
    class PostOQuery : ShadowContentProvider() {
        @RealObject lateinit var real: DocumentsProvider

        @Implementation
        fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? =
            real.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, args, sortOrder), null)
    }

    private val context = RuntimeEnvironment.getApplication()
    private val mounted = File(context.cacheDir, "provider/Mounted")
    private val app = AppDriver()

    @Before
    fun setUp() {
        File(mounted, "Sub").mkdirs()
        File(mounted, "a.txt").writeText("A")
        File(mounted, "b.txt").writeText("B")
        File(mounted, "Sub/inner.txt").writeText("inner")
        // The host's part of a documents provider: the package manager knows it, the resolver serves it.
        val info = ProviderInfo().apply {
            authority = LocalDocumentsProvider.AUTHORITY
            packageName = context.packageName
            name = LocalDocumentsProvider::class.java.name
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        shadowOf(context.packageManager).run {
            addOrUpdateProvider(info)
            addIntentFilterForProvider(ComponentName(info.packageName, info.name), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        Robolectric.buildContentProvider(LocalDocumentsProvider::class.java).create(info).get().base = mounted.parentFile!!
        app.start().waitFor("Got it").click("Got it")
    }

    /** Picks "Mounted" in the system folder picker. */
    private fun mount() {
        app.clickDesc("Workspaces")
        app.click("Add folder")
        val activity = shadowOf(app.controller.get())
        val started = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.action)
        val tree = DocumentsContract.buildTreeDocumentUri(LocalDocumentsProvider.AUTHORITY, "local:Mounted")
        activity.receiveResult(started, Activity.RESULT_OK, Intent().setData(tree))
        app.waitFor("Mounted folder: Mounted").waitFor("a.txt")
    }

    @Test
    fun mountBrowseRestartAndRemove() {
        mount()
        app.click("Sub").waitFor("inner.txt")
        app.click("Mounted").waitFor("a.txt")
        assertFalse(app.has("inner.txt"))

        app.start()
        app.clickDesc("Workspaces")
        app.click("Mounted").waitFor("b.txt")
        app.clickDesc("Workspaces")
        app.clickDesc("Remove Mounted")
        app.waitFor("Removed Mounted from workspaces")
        assertTrue(app.withDesc("Remove Mounted").isEmpty())
    }

    @Test
    fun editsInsideTheTree() {
        app.click("Documents")
        app.menu("welcome.txt", "Copy")
        mount()
        app.click("Paste").waitFor("welcome_copy.txt")
        assertTrue(File(mounted, "welcome_copy.txt").readText().startsWith("Welcome to Indic Files!"))

        app.clickDesc("New folder")
        app.type("Folder name", "Notes")
        app.click("Create").waitFor("Folder 'Notes' created")
        assertTrue(File(mounted, "Notes").isDirectory)

        app.clickDesc("New file")
        app.type("File name", "todo.txt")
        app.type("Content", "milk")
        app.click("Create").waitFor("File 'todo.txt' created")
        assertEquals("milk", File(mounted, "todo.txt").readText())

        app.menu("todo.txt", "Rename")
        app.type("New name", "done.txt")
        app.click("Rename").waitFor("Renamed to 'done.txt'")
        assertFalse(File(mounted, "todo.txt").exists())
        assertEquals("milk", File(mounted, "done.txt").readText())

        app.menu("done.txt", "Delete")
        app.click("Delete").waitFor("Deleted 'done.txt'")
        assertFalse(File(mounted, "done.txt").exists())
    }

    @Test
    fun renameOntoAnExistingNameIsRefused() {
        mount()
        app.menu("a.txt", "Rename")
        app.type("New name", "b.txt")
        app.click("Rename").waitFor("Rename failed: Provider denied renaming")
        assertEquals("A", File(mounted, "a.txt").readText())
        assertEquals("B", File(mounted, "b.txt").readText())
    }
}
