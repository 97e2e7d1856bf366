package com.example.ezmenu.ui.auth

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ezmenu.data.DefaultDataRepository
import kotlinx.coroutines.launch

/**
 * Logs in through DataRepository.login. The store name is kept in ezmenu_prefs for the receipts;
 * with "remember me" ticked the credentials are kept too and used by themselves on the next open.
 */
@Composable
fun LoginScreen(onLogin: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE) }
    val repository = remember { DefaultDataRepository() }
    val scope = rememberCoroutineScope()

    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var rememberLogin by remember { mutableStateOf(prefs.getBoolean("remember_login", false)) }
    var isLoading by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf("") }

    fun login(user: String, pass: String) {
        isLoading = true
        errorText = ""
        scope.launch {
            try {
                val res = repository.login(user, pass)
                if (res.success) {
                    val editor = prefs.edit()
                    res.store_name?.let { editor.putString("store_name", it) }
                    if (rememberLogin) {
                        editor.putBoolean("remember_login", true)
                            .putString("saved_username", user)
                            .putString("saved_password", pass)
                    }
                    editor.apply()
                    onLogin()
                } else {
                    errorText = res.message ?: "Đăng nhập thất bại"
                }
            } catch (e: Exception) {
                errorText = "Lỗi kết nối: ${e.localizedMessage}"
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) {
        val savedUser = prefs.getString("saved_username", "") ?: ""
        val savedPass = prefs.getString("saved_password", "") ?: ""
        if (prefs.getBoolean("remember_login", false) && savedUser.isNotEmpty()) {
            username = savedUser
            password = savedPass
            login(savedUser, savedPass)
        }
    }

    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("EZmenu POS", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color(0xFF203A43))
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("Tên đăng nhập") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Mật khẩu") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Checkbox(checked = rememberLogin, onCheckedChange = { rememberLogin = it })
            Text("Ghi nhớ đăng nhập")
        }
        if (errorText.isNotEmpty()) {
            Text(errorText, color = Color.Red)
        }
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.padding(8.dp))
        } else {
            Button(onClick = { login(username, password) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text("Đăng nhập")
            }
        }
    }
}
