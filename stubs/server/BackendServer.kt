// Stand-in for the app's backend server: a small HTTP server (the JDK's com.sun.net.httpserver)
// answering only the calls the app makes. Every call is a form POST; every answer is the JSON
// {"code":0,"msg":"ok","data":...} computed from the in-memory state below and the request.
// Start it by hand with BackendServer's main (port as the first argument, 8080 by default).
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiError(val code: Int, message: String) : RuntimeException(message)

/** The one user this device is signed in as. */
class User {
    var id = "10001"
    var name: String? = "走路达人"
    var avatar = "https://img.example/avatar/10001.png"
    var money = java.math.BigDecimal("0.00")
    var accountExists = true
    var vip = false
}

class BackendServer(port: Int = 0) {
    val user = User()

    /** The app config (ad switches, amounts) that the "config" call hands out; a run sets it. */
    val config = HashMap<String, Any?>()
    val chat = ChatState(user)
    val settings = SettingState()
    val withdraws = WithdrawState()
    private val gson = Gson()
    private val routes = HashMap<String, (Map<String, String>) -> Any?>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        http.createContext("/") { exchange ->
            val params = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val handler = routes[exchange.requestURI.path.trim('/')]
            val answer = try {
                if (handler == null) mapOf("code" to 404, "msg" to "no such call")
                else mapOf("code" to 0, "msg" to "ok", "data" to handler(params))
            } catch (e: ApiError) {
                mapOf("code" to e.code, "msg" to e.message)
            }
            val bytes = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        route("config") { config }
        chatRoutes()
        settingRoutes()
        withdrawRoutes()
    }

    fun route(path: String, handler: (Map<String, String>) -> Any?) {
        routes[path] = handler
    }

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): BackendServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { '=' in it }
        .associate { pair -> pair.split('=', limit = 2).let { decode(it[0]) to decode(it[1]) } }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("backend stand-in at ${server.url}")
        }
    }
}
