package com.ralmelin.files

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.files.data.FileRepository
import com.ralmelin.files.ui.FilesViewModel
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

private object NoInfiniteAnimations : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException()
}

/**
 * Drives the app as a user does: starts MainActivity, reads the Compose semantics of every window
 * (dialogs and menus are windows of their own), taps, types and presses Back.
 */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
class AppDriver {
    private val roots = mutableListOf<ViewRootForTest>()
    lateinit var controller: ActivityController<MainActivity>

    val workspace: File get() = FileRepository(ApplicationProvider.getApplicationContext()).sandboxRoot

    val viewModel: FilesViewModel get() = ViewModelProvider(controller.get())[FilesViewModel::class.java]

    /** Starts the app, as a first start or a restart over the data that the last run left. */
    fun start(): AppDriver {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        else {
            // Robolectric empties the main looper between tests; what Compose's process-wide UI
            // dispatcher had posted there is lost, and it would wait for it for ever.
            val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as CoroutineDispatcher
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
                ui.javaClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(ui, false)
            }
            ui.dispatch(EmptyCoroutineContext, Runnable {})
        }
        roots.clear()
        // A popup polls its position in an endless frame loop, which keeps the looper from ever
        // idling; as in Compose's own test rule, endless animations are cancelled.
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) }
        // The view-model factory is a process-wide singleton that keeps the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return this
    }

    /** Lets the main looper and the IO threads run until the screen settles. */
    fun idle(millis: Long = 300) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots.filter { it.view.isAttachedToWindow }.forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    fun texts(): List<String> = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun withText(s: String) = nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == s } == true }

    fun withDesc(s: String) = nodes().filter { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(s) == true }

    /** The names of the items shown, in screen order. */
    fun names(): List<String> = texts().filter { t -> viewModel.uiState.value.let { st -> (st.filteredItems + st.favoritesItems).any { it.name == t } } }

    fun has(s: String) = withText(s).isNotEmpty()

    /** Waits until the text shows, or with shown = false until it is gone (IO and delays run in real time). */
    fun waitFor(s: String, shown: Boolean = true): AppDriver {
        repeat(100) {
            if (has(s) == shown) return this
            idle(100)
            Thread.sleep(50)
        }
        fail("'$s' ${if (shown) "not shown" else "still shown"}; screen: ${texts()}")
        return this
    }

    private fun clickNode(node: SemanticsNode?, what: String) {
        var n = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n ?: fail("nothing clickable: $what; screen: ${texts()}")
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun click(text: String): AppDriver = apply { clickNode(withText(text).lastOrNull(), text) }

    fun clickDesc(desc: String) = clickNode(withDesc(desc).lastOrNull(), desc)

    /** Types into the text field whose label, placeholder or current text is [label]. */
    fun type(label: String, value: String) {
        val field = nodes().last { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                ((n.children + n).any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true } ||
                    n.config.getOrNull(SemanticsProperties.EditableText)?.text == label)
        }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Opens the item's menu and picks [action]. */
    fun menu(item: String, action: String) {
        clickDesc("Options for $item")
        click(action)
    }

    fun back() {
        controller.get().onBackPressedDispatcher.onBackPressed()
        idle()
    }
}
