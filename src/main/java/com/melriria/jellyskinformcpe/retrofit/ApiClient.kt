/*
 * Holds one shared Retrofit client for BASE_URL that converts JSON with Gson, and declares two GET
 * endpoints keyed by package name: a page of posts and the app config.
 */
package com.melriria.jellyskinformcpe.retrofit

import com.melriria.jellyskinformcpe.BASE_URL
import com.melriria.jellyskinformcpe.model.ApiResponse
import com.melriria.jellyskinformcpe.model.PostResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

object ApiClient {
    val client: Retrofit = Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
}

interface ApiService {
    /**
     * Resolved against BASE_URL, getPosts(2, p) requests posts?page=2&package=p.
     */
    @GET("posts")
    fun getPosts(@Query("page") page: Int, @Query("package") packageName: String): Call<PostResponse>

    @GET("api")
    fun getApi(@Query("package") packageName: String): Call<ApiResponse>
}
