/*
 * Answers each HTTP exchange through the JDK's com.sun.net.httpserver server: handle parses it
 * into a Call and runs route while holding this object's lock, so every read and change of the
 * shared users, comments, votes and uploads happens one call at a time. When failure is set,
 * handle answers with it at once, without parsing or routing. route matches the method and each
 * path segment, where * matches any one segment, and passes the call to a helper. A helper fails
 * by throwing HttpError, whose status becomes the reply's; any other exception becomes a 400, and
 * success wraps actions that return nothing as {"success": true}. start must run before port,
 * baseUrl or any URL-building helper is read, since they read the lateinit server.
 */
package stubserver

import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Stand-in for the app's API server: answers every path of unnamed/ApiService.kt on 127.0.0.1,
 * from the titles, configs, avatars and frames of data.json and from state kept in memory (users
 * with their coins, names, avatars, frames, favorites and history; comments, likes, reports and
 * votes); a new comment and a comment's new like count are pushed to the title's comment topic.
 * The media, image and embed page URLs it lists point back at this server, which serves them; a
 * download page URL is only read back by episode/download.
 *
 * The calls that carry no user id (sync, verify, frames) take the user from the
 * header user-id, which the app's HTTP client sends. Episodes are numbered from 1, and
 * start_position is the number of the first episode listed. A failure answers its HTTP status
 * with {"error_code": status, "message": …}.
 */
class ApiServer(dataFile: File = File("stubs/server/data.json")) {

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private class Call(val method: String, val path: List<String>, val query: Map<String, String>,
                       val userHeader: Int?, val contentType: String, val body: ByteArray)

    private class Movie(m: Map<String, Any?>) {
        val id = m.int("id")!!
        val name = m.str("movie_name")!!
        val type = m.str("movie_type")
        val subType = m.str("sub_type")
        val year = m.int("year_released")
        val rate = (m["rate"] as Number).toDouble()
        val votes = m.int("votes") ?: 0
        val views = m.int("views") ?: 0
        val added = m.str("added") ?: ""
        val status = m.str("status")
        val country = m.str("country")
        val categories = (m["categories"] as List<*>?).orEmpty().map { it.toString() }
        val episodes = m.int("episodes") ?: 1
        val introTime = m.int("intro_time") ?: 0
        val banner = m["banner"] == true
        val description = m.str("description")
    }

    private class User(val id: Int, val deviceId: String?, var coins: Int) {
        var account: String? = null
        var password: String? = null
        var name: String? = null
        var avatarUrl: String? = null
        var frameId: Int? = null
        var verified = 0
        val frames = mutableSetOf<Int>()
        val uploads = mutableListOf<Int>()
        val favorites = linkedSetOf<Int>()
        val history = linkedMapOf<Int, Map<String, Any?>>()
    }

    private class Comment(val id: Long, val movieId: Int, val request: Map<String, Any?>) {
        val likes = mutableSetOf<Int>()
        val reporters = mutableSetOf<Int>()
    }

    private val json = Moshi.Builder().build().adapter(Any::class.java)

    @Suppress("UNCHECKED_CAST")
    private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>
    private val movies = (data["movies"] as List<*>).map { Movie(it as Map<String, Any?>) }
    private val frames = (data["frames"] as List<*>).map { it as Map<*, *> }
    private val coinConfig = data["coin_config"] as Map<*, *>

    private val users = mutableListOf<User>()
    private val comments = mutableListOf<Comment>()
    private val votes = mutableMapOf<Int, MutableMap<String, Int>>()
    private val uploads = mutableMapOf<Int, ByteArray>()
    private var nextUpload = 1000

    private lateinit var http: HttpServer
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Listens on 127.0.0.1 at [port]; 0 takes any free port. */
    fun start(port: Int = 0): ApiServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { handle(it) }
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Set by a test only: every call then fails with this error body, its error_code as the status. */
    @Volatile var failure: Map<String, Any?>? = null

    private fun handle(exchange: HttpExchange) {
        val reply = failure?.let { jsonReply(it, it["error_code"] as Int) } ?: try {
            val uri = exchange.requestURI
            val call = Call(exchange.requestMethod, uri.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) },
                uri.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) },
                exchange.requestHeaders.getFirst("user-id")?.toIntOrNull(),
                exchange.requestHeaders.getFirst("Content-Type").orEmpty(), exchange.requestBody.readBytes())
            synchronized(this) { route(call) }
        } catch (e: HttpError) {
            jsonReply(mapOf("error_code" to e.status, "message" to e.message), e.status)
        } catch (e: Exception) {
            jsonReply(mapOf("error_code" to 400, "message" to "Bad request: ${e.message}"), 400)
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(c: Call): Reply {
        fun at(method: String, vararg parts: String) = c.method == method && c.path.size == parts.size &&
            parts.indices.all { parts[it] == "*" || parts[it] == c.path[it] }
        val id = c.path.getOrNull(1)
        return when {
            at("GET", "app-config") -> jsonReply(mapOf("data" to data["app_config"]))
            at("GET", "coin-bonus") -> jsonReply(coinConfig)
            at("GET", "app-theme") -> jsonReply(data["theme"])
            at("GET", "user-info") -> jsonReply(userInfo(userInfoUser(c)))
            at("POST", "user", "register") -> jsonReply(userInfo(register(c)))
            at("POST", "user", "login") -> jsonReply(userInfo(login(c)))
            at("POST", "user", "set-name") -> jsonReply(userInfo(setName(c)))
            at("GET", "user", "verify") -> success { headerUser(c).verified = 1 }
            at("POST", "user", "use-coin") -> success { useCoin(c) }
            at("POST", "user", "coin-bonus") -> success { coinBonus(c) }
            at("GET", "user", "sync", "favorites") -> jsonReply(favorites(headerUser(c)))
            at("POST", "user", "sync", "favorites") -> success { syncFavorites(c) }
            at("GET", "user", "sync", "watch-history") -> jsonReply(history(headerUser(c)))
            at("POST", "user", "sync", "watch-history") -> success { syncHistory(c) }
            at("GET", "home", "movies") -> jsonReply(homeRow(c))
            at("GET", "home", "movie_event") -> jsonReply(movieEvent())
            at("GET", "home", "banners") -> jsonReply(mapOf("data" to movies.filter { it.banner }.map { item(it) }))
            at("GET", "categories") -> jsonReply(mapOf("data" to movies.flatMap { it.categories }.distinct().sorted()))
            at("GET", "search") -> jsonReply(search(c))
            at("GET", "movie", "*") -> jsonReply(detail(movie(id)))
            at("GET", "movie", "*", "episodes") -> jsonReply(episodes(c, movie(id)))
            at("GET", "movie", "*", "suggestion") -> jsonReply(mapOf("data" to suggestions(movie(id))))
            at("POST", "movie", "*", "comment") -> jsonReply(mapOf("data" to comment(c, movie(id))))
            at("GET", "movie", "*", "comments") -> jsonReply(comments(c, movie(id)))
            at("POST", "movie", "*", "vote") -> success { vote(c, movie(id)) }
            at("POST", "movie", "*", "report") -> success { report(c, movie(id)) }
            at("POST", "comment", "*", "like") -> success { like(c, commentById(id)) }
            at("POST", "comment", "*", "report") -> success { commentById(id).reporters += user(body(c).int("user_id")).id }
            at("POST", "episode", "download") -> jsonReply(downloads(body(c).str("url")))
            at("GET", "shop", "avatars") -> jsonReply(shopAvatars(user(c.query["user_id"]?.toIntOrNull())))
            at("GET", "shop", "avatar-frames") -> jsonReply(frameList(c.userHeader?.let { userOrNull(it) }))
            at("POST", "shop", "user", "upload-avatar") -> jsonReply(uploadAvatar(c))
            at("POST", "shop", "user", "select-avatar") -> success { selectAvatar(c) }
            at("POST", "shop", "user", "select-avatar-frame") -> success { selectFrame(c) }
            at("POST", "shop", "user", "buy-avatar-frame") -> success { buyFrame(c) }
            at("GET", "images", "*") -> Reply(200, "image/png", png(c.path[1]))
            at("GET", "uploads", "*") -> Reply(200, "image/jpeg", uploads[c.path[1].toIntOrNull()] ?: throw HttpError(404, "No such upload"))
            at("GET", "media", "*", "*", "index.m3u8") -> media(c, "application/vnd.apple.mpegurl")
            at("GET", "media", "*", "*") -> media(c, "video/mp4")
            at("GET", "embed", "*", "*") -> htmlPage(c)
            else -> throw HttpError(404, "No such path: ${c.method} /${c.path.joinToString("/")}")
        }
    }

    // ---- users and coins

    private fun userOrNull(id: Int?) = users.firstOrNull { it.id == id }

    private fun user(id: Int?) = userOrNull(id) ?: throw HttpError(404, "No such user")

    private fun headerUser(c: Call) = userOrNull(c.userHeader) ?: throw HttpError(401, "Login required")

    private fun newUser(deviceId: String?) =
        User(users.size + 1, deviceId, (data["start_coins"] as Number).toInt()).also { users += it }

    private fun userInfo(u: User) = mapOf("user_id" to u.id, "user_name" to u.name, "coins" to u.coins,
        "avatar_url" to u.avatarUrl, "avatar_frame_url" to u.frameId?.let { image("frame-$it") }, "verified" to u.verified)

    /** The user asked for by id, else this device's user, made on its first visit. */
    private fun userInfoUser(c: Call): User {
        userOrNull(c.query["user_id"]?.toIntOrNull())?.let { return it }
        val device = c.query["device_id"]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "device_id is required")
        return users.firstOrNull { it.deviceId == device && it.account == null } ?: newUser(device)
    }

    private fun credentials(c: Call): Pair<String, String> {
        val b = body(c)
        val account = b.str("account_name")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        if (account.isEmpty() || password.isEmpty()) throw HttpError(400, "Account name and password are required")
        return account to password
    }

    /** Registers the calling device's guest user when there is one, else a new user. */
    private fun register(c: Call): User {
        val (account, password) = credentials(c)
        if (users.any { it.account.equals(account, ignoreCase = true) }) throw HttpError(409, "Account name already exists")
        val u = userOrNull(c.userHeader)?.takeIf { it.account == null } ?: newUser(null)
        u.account = account
        u.password = password
        return u
    }

    private fun login(c: Call): User {
        val (account, password) = credentials(c)
        return users.firstOrNull { it.account.equals(account, ignoreCase = true) && it.password == password }
            ?: throw HttpError(401, "Wrong account name or password")
    }

    private fun charge(u: User, amount: Int) {
        if (u.coins < amount) throw HttpError(402, "Not enough coins")
        u.coins -= amount
    }

    /** The first name is free; changing it costs the coin config's change_name. */
    private fun setName(c: Call): User {
        val b = body(c)
        val u = user(b.int("user_id"))
        val name = b.str("user_name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(400, "The name is empty")
        if (u.name != null) charge(u, coinConfig.int("change_name") ?: 0)
        u.name = name
        return u
    }

    private fun useCoin(c: Call) {
        val b = body(c)
        val amount = b.int("coin_use") ?: 0
        if (amount <= 0) throw HttpError(400, "coin_use must be positive")
        charge(user(b.int("user_id")), amount)
    }

    /** A bonus is at most the larger of the configured video bonuses. */
    private fun coinBonus(c: Call) {
        val b = body(c)
        val bonus = b.int("coin_bonus") ?: 0
        val max = maxOf(coinConfig.int("video_bonus") ?: 0, coinConfig.int("super_video_bonus") ?: 0)
        if (bonus <= 0 || bonus > max) throw HttpError(400, "coin_bonus must be between 1 and $max")
        user(b.int("user_id")).coins += bonus
    }

    // ---- favorites and history

    private fun saved(m: Movie) = mapOf("movie_id" to m.id, "movie_name" to m.name, "sub_type" to m.subType,
        "movie_type" to m.type, "thumbnail" to image("movie-${m.id}"), "year_released" to m.year, "rate" to rate(m))

    private fun favorites(u: User) = u.favorites.mapNotNull { movies.find { m -> m.id == it } }.map { saved(it) }

    private fun syncFavorites(c: Call) {
        val u = headerUser(c)
        items(c).forEach { item ->
            val movieId = item.int("movie_id") ?: return@forEach
            if (movies.none { it.id == movieId }) return@forEach
            if (item["is_favorite"] == true) u.favorites += movieId else u.favorites -= movieId
        }
    }

    private fun history(u: User) = u.history.values.sortedByDescending { it.long("update_at") ?: 0 }.mapNotNull { h ->
        movies.find { it.id == h.int("movie_id") }?.let { saved(it) + h }
    }

    /** Keeps, per title, the entry with the later update_at. */
    private fun syncHistory(c: Call) {
        val u = headerUser(c)
        items(c).forEach { item ->
            val movieId = item.int("movie_id") ?: return@forEach
            val old = u.history[movieId]
            if (movies.any { it.id == movieId } && (old == null || (item.long("update_at") ?: 0) >= (old.long("update_at") ?: 0))) {
                u.history[movieId] = item
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun items(c: Call) = (body(c)["data"] as List<*>? ?: throw HttpError(400, "data is required")).map { it as Map<String, Any?> }

    // ---- titles

    private fun image(name: String) = "${baseUrl}images/$name.png"

    /** The data file's rating, with each vote (1 to 10) counted beside its vote count. */
    private fun rate(m: Movie): Double {
        val deviceVotes = votes[m.id]?.values.orEmpty()
        val total = m.votes + deviceVotes.size
        return if (total == 0) m.rate else Math.round((m.rate * m.votes + deviceVotes.sum()) / total * 10) / 10.0
    }

    private fun item(m: Movie) = mapOf("id" to m.id, "movie_name" to m.name, "thumbnail" to image("movie-${m.id}"),
        "sub_type" to m.subType, "movie_type" to m.type, "year_released" to m.year, "rate" to rate(m))

    private fun detail(m: Movie) = item(m) + ("description" to m.description)

    private fun movie(id: String?) = movies.find { it.id.toString() == id } ?: throw HttpError(404, "No such title")

    private fun <T> page(list: List<T>, page: Int, limit: Int): List<T> {
        if (page < 1 || limit < 1) throw HttpError(400, "page and limit must be positive")
        return list.drop((page - 1) * limit).take(limit)
    }

    private fun paged(c: Call, list: List<Movie>, defaultLimit: Int): Map<String, Any?> {
        val page = c.query["page"]?.toInt() ?: 1
        return mapOf("data" to page(list, page, c.query["limit"]?.toInt() ?: defaultLimit).map { item(it) }, "current_page" to page)
    }

    private fun homeRow(c: Call): Map<String, Any?> {
        val rows = when (c.query["type"]) {
            "recent_release" -> movies.sortedByDescending { it.year }
            "popular" -> movies.sortedByDescending { it.views }
            "top_rated" -> movies.sortedByDescending { rate(it) }
            "dubbed" -> movies.filter { it.subType == "Dub" }
            "ongoing" -> movies.filter { it.status == "ongoing" }
            "recent_added" -> movies.sortedByDescending { it.added }
            "chinese" -> movies.filter { it.country == "China" }
            else -> throw HttpError(400, "Unknown row type: ${c.query["type"]}")
        }
        return paged(c, rows, 20)
    }

    private fun movieEvent(): Map<String, Any?> {
        val event = data["event"] as Map<*, *>
        val ids = (event["movie_ids"] as List<*>).map { (it as Number).toInt() }
        return event.filterKeys { it != "movie_ids" }.mapKeys { it.key.toString() } +
            ("data" to ids.mapNotNull { id -> movies.find { it.id == id } }.map { item(it) })
    }

    /** An empty filter matches every title; sort_condition is matched by a word of its label. */
    private fun search(c: Call): Map<String, Any?> {
        fun filter(key: String) = c.query[key]?.trim().orEmpty().takeUnless { it.isEmpty() }
        val word = c.query["key_word"]?.trim().orEmpty()
        val type = filter("movie_type")
        val subType = filter("sub_type")
        val category = filter("category")
        val found = movies.filter { m ->
            m.name.contains(word, ignoreCase = true) && (type == null || type.equals(m.type, true)) &&
                (subType == null || subType.equals(m.subType, true)) && (category == null || m.categories.any { it.equals(category, true) })
        }
        val sort = c.query["sort_condition"].orEmpty().lowercase()
        val sorted = when {
            "view" in sort -> found.sortedByDescending { it.views }
            "new" in sort -> found.sortedWith(compareByDescending<Movie> { it.year }.thenByDescending { it.added })
            "rate" in sort -> found.sortedByDescending { rate(it) }
            "name" in sort -> found.sortedBy { it.name.lowercase() }
            else -> found
        }
        return paged(c, sorted, 20)
    }

    private fun suggestions(m: Movie) = movies.filter { it.id != m.id && it.categories.any { c -> c in m.categories } }
        .sortedWith(compareByDescending<Movie> { it.categories.count { c -> c in m.categories } }.thenByDescending { rate(it) })
        .take(10).map { item(it) }

    // ---- episodes and media

    private fun episodeNumber(m: Movie, text: String) =
        text.removeSuffix(".mp4").toIntOrNull()?.takeIf { it in 1..m.episodes } ?: throw HttpError(404, "No such episode")

    private fun episode(m: Movie, n: Int) = mapOf(
        "title" to if (m.type == "Movie") m.name else "Episode $n",
        "download_page_url" to "${baseUrl}download/${m.id}/$n",
        "intro_time" to m.introTime,
        "server_data" to listOf(
            mapOf("name" to "HLS", "type_server" to "hls", "url" to "${baseUrl}media/${m.id}/$n/index.m3u8"),
            mapOf("name" to "MP4", "type_server" to "mp4", "url" to "${baseUrl}media/${m.id}/$n.mp4"),
            mapOf("name" to "Embed", "type_server" to "iframe", "url" to "${baseUrl}embed/${m.id}/$n")))

    /** limit episodes a page, counted from start_position (default 1). */
    private fun episodes(c: Call, m: Movie): Map<String, Any?> {
        val start = c.query["start_position"]?.toInt() ?: 1
        val page = c.query["page"]?.toInt() ?: 1
        val numbers = page((maxOf(start, 1)..m.episodes).toList(), page, c.query["limit"]?.toInt() ?: 50)
        return mapOf("total_items" to m.episodes, "current_page" to page, "data" to numbers.map { episode(m, it) })
    }

    private fun downloadTarget(url: String?): Pair<Movie, Int> {
        val parts = url.orEmpty().removePrefix(baseUrl).split('/')
        if (parts.size != 3 || parts[0] != "download") throw HttpError(404, "Not a download page of this server")
        val m = movie(parts[1])
        return m to episodeNumber(m, parts[2])
    }

    private fun downloads(url: String?): List<Map<String, Any?>> {
        val (m, n) = downloadTarget(url)
        return listOf(mapOf("label" to "MP4", "download_url" to "${baseUrl}media/${m.id}/$n.mp4"))
    }

    /** An HLS playlist whose one segment, of 24 minutes, is the episode's file; or that file, a small stand-in naming the episode. */
    private fun media(c: Call, type: String): Reply {
        val m = movie(c.path[1])
        val n = episodeNumber(m, c.path[2])
        val body = if (type == "video/mp4") "${m.name} episode $n\n" else "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1440\n#EXTINF:1440,\n../$n.mp4\n#EXT-X-ENDLIST\n"
        return Reply(200, type, body.toByteArray())
    }

    private fun htmlPage(c: Call): Reply {
        val m = movie(c.path[1])
        val n = episodeNumber(m, c.path[2])
        val content = "<p>${m.name} episode $n</p>\n"
        return Reply(200, "text/html; charset=utf-8", "<html><body><h1>${m.name}</h1>\n$content</body></html>\n".toByteArray())
    }

    /** A solid image whose colour follows its name. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(90, 128, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() and 0x7F7F7F or 0x404040); fillRect(0, 0, 90, 128); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // ---- comments, votes, reports

    private fun commentJson(c: Comment) = mapOf("id" to c.id, "user_name" to c.request["user_name"],
        "avatar_url" to c.request["avatar_url"], "content" to c.request["content"], "total_like" to c.likes.size)

    private fun comment(c: Call, m: Movie): Map<String, Any?> {
        val b = body(c)
        user(b.int("user_id"))
        if (b.str("content").isNullOrBlank()) throw HttpError(400, "The comment is empty")
        val comment = Comment(comments.size + 1L, m.id, b)
        comments += comment
        publish(m.id, commentJson(comment))
        return commentJson(comment)
    }

    /** Newest first, without the comments this user reported. */
    private fun comments(c: Call, m: Movie): Map<String, Any?> {
        val userId = c.query["user_id"]?.toInt()
        val list = comments.filter { it.movieId == m.id && userId !in it.reporters }.reversed()
        val page = c.query["page"]?.toInt() ?: 1
        return mapOf("data" to page(list, page, c.query["limit"]?.toInt() ?: 20).map { commentJson(it) },
            "current_page" to page, "total_items" to list.size)
    }

    private fun commentById(id: String?) = comments.find { it.id.toString() == id } ?: throw HttpError(404, "No such comment")

    private fun like(c: Call, comment: Comment) {
        val b = body(c)
        val u = user(b.int("user_id"))
        val changed = if (b["is_like"] == true) comment.likes.add(u.id) else comment.likes.remove(u.id)
        if (changed) publish(comment.movieId, mapOf("id" to comment.id, "total_like" to comment.likes.size))
    }

    /**
     * Pushes [data] to the title's comment topic, as the app's backend does, through the Firebase
     * Messaging stand-in (string values, as in a data message). Only an app in this process
     * subscribes to topics there, so the server alone publishes nothing.
     */
    private fun publish(movieId: Int, data: Map<String, Any?>) = FirebaseMessaging.getInstance()
        .publish("movie-comment-$movieId", data.filterValues { it != null }.mapValues { it.value.toString() })

    /** One vote per device and title; a new vote replaces the old one. */
    private fun vote(c: Call, m: Movie) {
        val b = body(c)
        val point = b.int("point") ?: 0
        val device = b.str("device_id")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "device_id is required")
        if (point !in 1..10) throw HttpError(400, "point must be between 1 and 10")
        votes.getOrPut(m.id) { mutableMapOf() }[device] = point
    }

    private fun report(c: Call, m: Movie) {
        val b = body(c)
        if (b.str("content").isNullOrBlank()) throw HttpError(400, "The report is empty")
    }

    // ---- shop

    private fun shopAvatars(u: User) = mapOf("change_price" to data["avatar_upload_price"], "data" to avatarList(u))

    private fun avatarList(u: User) = (data["avatars"] as List<*>).map { (it as Number).toInt() }
        .map { mapOf("id" to it, "url" to image("avatar-$it")) } + u.uploads.map { mapOf("id" to it, "url" to "${baseUrl}uploads/$it") }

    private fun frameList(u: User?) = frames.map {
        val id = it.int("id")
        mapOf("id" to id, "name" to it["name"], "url" to image("frame-$id"), "price" to it.int("price"),
            "is_bought" to (u != null && (id in u.frames || it.int("price") == 0)), "is_using" to (u?.frameId == id))
    }

    private fun frame(c: Call) = frames.find { it.int("id") == body(c).int("frame_id") } ?: throw HttpError(404, "No such frame")

    /** Charges the upload price and makes the picture the user's avatar. */
    private fun uploadAvatar(c: Call): List<Map<String, Any?>> {
        val boundary = c.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw HttpError(400, "Expected multipart form data")
        val parts = String(c.body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
        val u = user(parts["user_id"]?.let { String(it).trim().trim('"').toIntOrNull() })
        val image = parts["image"]?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "image is required")
        charge(u, (data["avatar_upload_price"] as Number).toInt())
        val id = nextUpload++
        uploads[id] = image
        u.uploads += id
        u.avatarUrl = "${baseUrl}uploads/$id"
        return avatarList(u)
    }

    private fun selectAvatar(c: Call) {
        val b = body(c)
        val u = user(b.int("user_id"))
        u.avatarUrl = avatarList(u).find { it["id"] == b.int("avatar_id") }?.get("url") as String?
            ?: throw HttpError(404, "No such avatar")
    }

    private fun selectFrame(c: Call) {
        val u = headerUser(c)
        val f = frame(c)
        val id = f.int("id")!!
        if (id !in u.frames && f.int("price") != 0) throw HttpError(403, "The frame is not bought")
        u.frameId = id
    }

    /** Charges the frame's price; the bought frame is also put on. */
    private fun buyFrame(c: Call) {
        val u = headerUser(c)
        val f = frame(c)
        val id = f.int("id")!!
        if (id in u.frames) throw HttpError(409, "The frame is already bought")
        charge(u, f.int("price") ?: 0)
        u.frames += id
        u.frameId = id
    }

    // ---- JSON

    @Suppress("UNCHECKED_CAST")
    private fun body(c: Call) = json.fromJson(String(c.body)) as? Map<String, Any?> ?: throw HttpError(400, "Expected a JSON object")

    private fun success(action: () -> Unit): Reply {
        action()
        return jsonReply(mapOf("success" to true))
    }

    private fun jsonReply(value: Any?, status: Int = 200) = Reply(status, "application/json; charset=utf-8", json.toJson(value).toByteArray())

    companion object {
        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
        private fun Map<*, *>.int(key: String) = (this[key] as Number?)?.toInt()
        private fun Map<*, *>.long(key: String) = (this[key] as Number?)?.toLong()
        private fun Map<*, *>.str(key: String) = this[key] as String?
    }
}

/** Runs the server alone: arguments [port (default 8080)] [data file]. */
fun main(args: Array<String>) {
    val server = ApiServer(File(args.getOrElse(1) { "stubs/server/data.json" })).start(args.getOrNull(0)?.toInt() ?: 8080)
    println("API server listening at ${server.baseUrl}")
    CountDownLatch(1).await()
}
