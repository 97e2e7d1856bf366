/*
 * Logs out through the repository, then calls onLogout.
 */
package com.example.ezmenu.ui.home

import com.example.ezmenu.data.DefaultDataRepository

suspend fun logoutAndNotify(repository: DefaultDataRepository, onLogout: () -> Unit) {
    // Any Exception from logout is discarded, so onLogout still runs after a failed logout.
    try { repository.logout() } catch (e: Exception) {}
    onLogout()
}
