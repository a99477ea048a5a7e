package com.ralmelin.files

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmelin.files.ui.FilesViewModel
import com.ralmelin.files.ui.screens.FilesScreen
import com.ralmelin.files.ui.theme.AppTheme

/**
 * The app's root: the theme, the FilesViewModel and the file screen, with opening and sharing
 * handed to the system.
 */
@Composable
fun IndicFilesApp() {
    AppTheme {
        val viewModel: FilesViewModel = viewModel()
        val context = LocalContext.current
        FilesScreen(
            viewModel = viewModel,
            onOpenFile = { context.startActivity(viewModel.getViewIntent(it)) },
            onShareFile = { context.startActivity(Intent.createChooser(viewModel.getShareIntent(it), null)) }
        )
    }
}
