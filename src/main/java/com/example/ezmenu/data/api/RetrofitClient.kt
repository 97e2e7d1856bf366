package com.example.ezmenu.data.api

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shared API client. The system property ezmenu.api.url points it at the store's API server;
 * without it the address is http://localhost/.
 */
object RetrofitClient {
    private const val DEFAULT_BASE_URL = "http://localhost/"

    // login, check_session and logout share the PHP session, so its cookie is kept in memory.
    private val sessionCookies = object : CookieJar {
        private val cookies = mutableMapOf<String, Cookie>()

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.forEach { this.cookies[it.name()] = it }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies.values.filter { it.matches(url) }
    }

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("ezmenu.api.url", DEFAULT_BASE_URL))
            .client(OkHttpClient.Builder().cookieJar(sessionCookies).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
