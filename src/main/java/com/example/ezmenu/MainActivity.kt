/*
 * Sets up the app's single activity: it asks for the notification permission when needed, then
 * hands the whole UI to the Compose navigation host.
 */
package com.example.ezmenu

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Request the notification permission on Android 13 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is asynchronous and nothing here waits for its answer, so the UI below
            // is set up whether or not the user grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    101 // Request code
                )
            }
        }

        // Edge-to-edge drawing is why each screen in the navigation host applies safe drawing
        // padding.
        enableEdgeToEdge()
        setContent {
            MainNavigation()
        }
    }
}
