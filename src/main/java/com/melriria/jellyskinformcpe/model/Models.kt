/*
 * Shapes that Gson fills from the server's JSON; PostModel is Serializable so it can travel as an
 * Intent extra.
 */
package com.melriria.jellyskinformcpe.model

import java.io.Serializable

class PostModel(val title: String, val content: String) : Serializable

class PostResponse(val data: List<PostModel>?)

class ApiResponse(val item: Item?, val more: List<More>?) {
    class Item(val admob_banner: String, val admob_interstitial: String, val admob_native: String, val unity_game_id: String, val unity_test_mode: Boolean)
    class More(val title: String, val url: String)
}
