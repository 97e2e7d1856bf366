/*
 * Builds the app's navigation from a back stack that starts at Login, an entry provider that maps
 * each key type to its screen, and a NavDisplay that renders the top key. Screens never touch the
 * stack directly; they get callbacks that push or pop keys. Login pushes Home. Home pushes
 * OrderDetails with an order code, or pops itself on logout after wiping the saved credentials.
 * Back pops the top entry.
 */
package com.example.ezmenu

import android.content.Context
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.ezmenu.ui.auth.LoginScreen
import com.example.ezmenu.ui.home.HomeScreen
import com.example.ezmenu.ui.order.OrderDetailsScreen

@Composable
fun MainNavigation() {
    // rememberNavBackStack keeps the stack across recomposition and configuration changes, which
    // is why the keys are Serializable.
    val backStack = rememberNavBackStack(Login)
    val context = LocalContext.current // Needed to access the shared preferences

    // removeLastOrNull does nothing on an empty stack instead of throwing.
    val onBack: () -> Unit = remember(backStack) { { backStack.removeLastOrNull() } }

    val entryProvider = entryProvider<NavKey> {
        entry<Login> {
            val onLogin: () -> Unit = remember(backStack) { { backStack.add(Home) } }
            LoginScreen(
                onLogin = onLogin, 
                modifier = Modifier.safeDrawingPadding()
            )
        }

        entry<Home> {
            // Example: clicking order "A12" turns the stack from [Login, Home] into [Login, Home,
            // OrderDetails("A12")].
            val onOrderClick: (String) -> Unit = remember(backStack) { { orderCode: String -> backStack.add(OrderDetails(orderCode)) } }

            // Logout: clears the saved credentials, resets the flag and returns to Login
            val onLogout: () -> Unit = remember(context, backStack) {
                {
                    val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
                    // apply writes in the background, so the navigation below does not wait for
                    // the disk write.
                    sharedPref.edit()
                        .putBoolean("remember_login", false)
                        .putString("saved_username", "")
                        .putString("saved_password", "")
                        .apply()

                    // Removes "Home" from the screen stack so you can't press Back to get in
                    backStack.removeLastOrNull()
                }
            }

            HomeScreen(
                onOrderClick = onOrderClick,
                onLogout = onLogout,
                modifier = Modifier.safeDrawingPadding()
            )
        }

        entry<OrderDetails> { key ->
            val orderCode = key.orderCode
            val onDetailsBack: () -> Unit = remember(backStack) { { backStack.removeLastOrNull() } }
            OrderDetailsScreen(
                orderCode = orderCode,
                onBack = onDetailsBack,
                modifier = Modifier.safeDrawingPadding()
            )
        }
    }

    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryProvider = entryProvider
    )
}
