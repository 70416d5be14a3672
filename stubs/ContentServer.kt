// Stand-in for the app's content server: serves stubs/posts.json a page at a time and stubs/config.json at BASE_URL.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melriria.jellyskinformcpe.BASE_URL
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

object ContentServer {
    const val PAGE_SIZE = 6
    private var server: HttpServer? = null

    fun start() {
        val posts = JsonParser().parse(File("stubs/posts.json").readText()).asJsonArray
        server = HttpServer.create(InetSocketAddress(URI(BASE_URL).port), 0).apply {
            createContext("/posts") {
                val page = it.requestURI.query.substringAfter("page=").substringBefore('&').toInt()
                reply(it, Gson().toJson(mapOf("data" to posts.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))))
            }
            createContext("/api") { reply(it, File("stubs/config.json").readText()) }
            start()
        }
    }

    fun stop() = server?.stop(0)

    private fun reply(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
