/*
 * Holds a composable lambda that draws a rounded home glyph at a fixed size, tinted with the
 * theme's primary color, so it can be passed wherever an icon slot is expected.
 */
package com.ralmelin.files.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Home icon shown at the root of the breadcrumb trail
internal val BreadcrumbHomeIcon: @Composable () -> Unit = @Composable {
    // The tint is read from MaterialTheme during composition, so the icon follows theme changes;
    // the 16 dp modifier overrides the Icon default of 24 dp.
    Icon(
        imageVector = Icons.Rounded.Home,
        contentDescription = "Home",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}
