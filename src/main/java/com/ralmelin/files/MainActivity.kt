/*
 * Starts the Compose UI. The splash screen is installed before super.onCreate, as that library
 * requires, and then edge-to-edge drawing is turned on before IndicFilesApp is set as the content.
 */
package com.ralmelin.files

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            IndicFilesApp()
        }
    }
}
