package com.example.ezmenu

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Serializable so rememberNavBackStack can save and restore it as a key.
 */
@Serializable
data object Home : NavKey
