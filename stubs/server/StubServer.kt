// A stand-in for the app's backend, for the start command and tests: one MockWebServer on a free
// localhost port serving the REST API under /2.7/ (StubApi), the websocket at
// /api/{NNN}/{id}/websocket (StubSocket), the login server (GET /authorize, POST /token) and
// media (generated WAV streams under /media/, PNG images under /img/, small pages under /web/).
// State lives in StubState, loaded from stubs/server/seed.json.
package nl.teltetro.stub.server

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import java.util.zip.Deflater

class StubServer private constructor(private val server: MockWebServer) {

    /** Root URL without a trailing slash, e.g. http://localhost:41234 */
    val root: String = server.url("/").toString().trimEnd('/')
    val state = StubState(StubState.readSeed(), root)
    val socket = StubSocket(state)
    val api = StubApi(state, socket, "$root/2.7/")

    /** The REST base URL the app's Retrofit uses (ends with /2.7/). */
    val apiBaseUrl: String get() = "$root/2.7/"
    /** A complete websocket URL (the app's form .../api/<NNN>/<id>/websocket); any NNN and id work. */
    val socketUrl: String get() = root.replaceFirst("http", "ws") + "/api/000/stub/websocket"
    /** The websocket root, for a caller that completes the path itself as api/<NNN>/<id>/websocket. */
    val socketRoot: String get() = root.replaceFirst("http", "ws") + "/"
    /** The login server's base URL: the app adds /authorize, posts to /token and is sent back to /continue. */
    val loginUrl: String get() = root
    /**
     * The image CDN base for the app's ImageUrls (which appends "w800" + id, e.g. "/item-1001.png"):
     * any path under /img/ is served as a PNG.
     */
    val imageBaseUrl: String get() = "$root/img/"
    /** Every request the server answered, in order, for tests. */
    val requests: MutableList<RecordedRequest> = java.util.concurrent.CopyOnWriteArrayList()

    /** login code -> {uid, challenge, method, redirect_uri, client_id}; login token -> uid. */
    private val codes = java.util.concurrent.ConcurrentHashMap<String, Map<String, String?>>()
    private val loginTokens = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun url(path: String): HttpUrl = server.url(path)

    fun shutdown() {
        socket.closeAll()
        server.shutdown()
    }

    /** Plays a track on a channel: it becomes the newest play and is pushed on the plays stream. */
    fun playTrack(channelId: String, title: String, artist: String, selectorCode: String = "SC" + state.newId()): Map<String, Any?> =
        api.playTrack(channelId, title, artist, selectorCode)

    /** A reply from the station to the member's messages, pushed on the messages stream. */
    fun reply(uid: String, text: String): Map<String, Any?> = api.addMessage(uid, "reply", text, null, mutableMapOf("name" to "Teltetro", "image" to null))

    /** A voice reply from the station (a generated WAV under /media/), pushed on the messages stream. */
    fun replyVoice(uid: String): Map<String, Any?> = api.addMessage(uid, "reply", null,
        mutableMapOf("type" to "audio", "media_url" to "$root/media/voice-${state.newId()}.wav", "thumb_url" to null, "duration" to 1.0, "width" to null, "height" to null),
        mutableMapOf("name" to "Teltetro", "image" to null))

    /** Starts a new program on a channel, pushed on the program stream. */
    fun changeProgram(channelId: String, title: String): Map<String, Any?> = api.changeProgram(channelId, title)

    /** A comment by another listener on an item (text, or a media object of the app's shape), pushed live. */
    fun comment(itemId: Long, name: String, text: String?, media: Map<String, Any?>? = null): Map<String, Any?> =
        api.addComment(itemId, name, text, media?.toMutableMap())

    /** The station removes a comment; the removal is pushed live. */
    fun removeComment(commentId: Long): Boolean = api.removeComment(commentId)

    /** Changes an offer (e.g. its state) and pushes it on the app_button stream. */
    fun updateOffer(offerId: Long, changes: Map<String, Any?>) = api.updateOffer(offerId, changes)

    /** API paths (after /2.7/) whose next request gets this error code: a test's outage. */
    private val failures = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** The next request to [apiPath] (e.g. "content/timeline") fails with [code]. */
    fun failNext(apiPath: String, code: Int = 503) { failures[apiPath] = code }

    /** API paths whose next answer comes after a slow network's delay, in ms. */
    private val delays = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /**
     * The next request to [apiPath] is answered after [millis]: a slow network, for what shows while a
     * page loads. `<path>?upto` delays only its next page (an `upto=` request).
     */
    fun delayNext(apiPath: String, millis: Long) { delays[apiPath] = millis }

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            requests += request
            val url = request.requestUrl ?: return text(400, "no url")
            val path = url.encodedPath
            return try {
                when {
                    path.startsWith("/2.7/") -> failures.remove(path.removePrefix("/2.7/"))?.let { json(it, mapOf("error" to "stand-in outage")) }
                        ?: api.handle(request, url, path.removePrefix("/2.7/")).apply { delays.remove(path.removePrefix("/2.7/") + if (url.queryParameter("upto") != null) "?upto" else "")?.let { setHeadersDelay(it, TimeUnit.MILLISECONDS) } }
                    path.startsWith("/api/") && path.endsWith("/websocket") ->
                        // Answered after a network's round trip: Scarlet starts to connect before it listens for the open.
                        MockResponse().withWebSocketUpgrade(socket.Connection()).setHeadersDelay(50, TimeUnit.MILLISECONDS)
                    path == "/authorize" -> authorize(url)
                    path == "/token" && request.method == "POST" -> token(request)
                    path == "/continue" -> html("Signed in", "You are signed in. Code: ${url.queryParameter("code")}")
                    path.startsWith("/uploads/") -> api.upload(path) ?: text(404, "not found: $path")
                    path.startsWith("/media/") && path.endsWith(".m3u8") -> MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(Media.hls(path.substringAfterLast('/').removeSuffix(".m3u8")))
                    path.startsWith("/media/") && path.endsWith(".mp3") -> MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(Buffer().write(Media.mp3))
                    // A channel's stream arrives as fast as it plays (a live stream does), so a player can't run through it at once;
                    // a player's retry after a cut asks for the rest (Range).
                    Regex("^/media/.*-(high|low|live|aac|mp3)\\.wav$").containsMatchIn(path) -> {
                        val from = request.getHeader("Range")?.let { Regex("bytes=(\\d+)-").find(it) }?.groupValues?.get(1)?.toLong() ?: 0L
                        MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(Media.stream).apply { skip(from) })
                            .apply { if (from > 0) setResponseCode(206).setHeader("Content-Range", "bytes $from-${Media.stream.size - 1}/${Media.stream.size}") }
                            .throttleBody(1_600, 100, TimeUnit.MILLISECONDS)
                    }
                    path.startsWith("/media/") -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(Media.wav))
                    path.startsWith("/img/") || path.endsWith(".png") -> MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(Media.png(path)))
                    path.startsWith("/web/") || path.startsWith("/app/") -> html(path.substringAfterLast('/'), "A page of the stand-in server: $path")
                    else -> text(404, "not found: $path")
                }
            } catch (e: Exception) {
                text(500, "stand-in server error: $e")
            }
        }
    }

    // region login

    /** The sign-in stand-in: no form; signs in the user named by login_hint (by email) or the first user. */
    private fun authorize(url: HttpUrl): MockResponse {
        val redirect = url.queryParameter("redirect_uri") ?: return text(400, "redirect_uri missing")
        val hint = url.queryParameter("login_hint")
        val user = synchronized(state.lock) {
            state.users.map { it.obj() }.firstOrNull { hint != null && it["email"] == hint } ?: state.users.firstOrNull()?.obj()
        } ?: return text(500, "no user in seed")
        val code = state.newToken("code")
        codes[code] = mapOf(
            "uid" to user["uid"] as String, "challenge" to url.queryParameter("code_challenge"),
            "method" to (url.queryParameter("code_challenge_method") ?: "plain"),
            "redirect_uri" to redirect, "client_id" to url.queryParameter("client_id"), "nonce" to url.queryParameter("nonce"),
        )
        val target = redirect.toHttpUrl().newBuilder().addQueryParameter("code", code)
        url.queryParameter("state")?.let { target.addQueryParameter("state", it) }
        return MockResponse().setResponseCode(302).setHeader("Location", target.build().toString())
    }

    /**
     * What GET /authorize answers, without HTTP: the /continue URL with a new code. For tests whose
     * WebView (Robolectric's) loads no pages: hand the app this URL as if the login page redirected.
     */
    fun redirectFor(authorizeUrl: String): String? = authorize(authorizeUrl.toHttpUrl()).headers["Location"]

    /** The token endpoint: authorization_code (with PKCE) or refresh_token grant. */
    private fun token(request: RecordedRequest): MockResponse {
        val form = form(request)
        var nonce: String? = null
        val uid: String = when (form["grant_type"] ?: "authorization_code") {
            "authorization_code" -> {
                val code = codes.remove(form["code"] ?: "") ?: return oidcError("invalid_grant", "unknown or used code")
                val challenge = code["challenge"]
                if (challenge != null) {
                    val verifier = form["code_verifier"] ?: return oidcError("invalid_grant", "code_verifier missing")
                    val expected = if (code["method"] == "S256")
                        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                    else verifier
                    if (expected != challenge) return oidcError("invalid_grant", "code_verifier does not match")
                }
                if (form["redirect_uri"] != null && form["redirect_uri"] != code["redirect_uri"]) return oidcError("invalid_grant", "redirect_uri differs")
                nonce = code["nonce"]
                code["uid"]!!
            }
            "refresh_token" -> loginTokens[form["refresh_token"] ?: ""] ?: return oidcError("invalid_grant", "unknown refresh_token")
            else -> return oidcError("unsupported_grant_type", form["grant_type"])
        }
        val user = synchronized(state.lock) { state.user(uid) } ?: return oidcError("invalid_grant", "unknown user")
        val access = state.newToken("access")
        val refresh = state.newToken("login-refresh")
        val now = System.currentTimeMillis() / 1000
        val claims = mutableMapOf(
            "iss" to loginUrl, "sub" to uid, "aud" to form["client_id"], "iat" to now, "exp" to now + 3600,
            "email" to user["email"], "given_name" to user["first_name"], "family_name" to user["last_name"],
        )
        // The nonce the app sent to /authorize, if any, as an ID token carries it.
        nonce?.let { claims["nonce"] = it }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val idToken = b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(Json.write(claims).toByteArray()) + "." + b64.encodeToString(state.newToken("sig").toByteArray())
        listOf(access, refresh, idToken).forEach { loginTokens[it] = uid }
        return json(200, mapOf("access_token" to access, "refresh_token" to refresh, "id_token" to idToken, "token_type" to "Bearer", "expires_in" to 3600L))
    }

    /** The member a login token (access or id token from /token) belongs to; session_tokens uses it. */
    fun loginUser(token: String?): String? = token?.let { loginTokens[it] }

    private fun oidcError(error: String, description: String?) = json(400, mapOf("error" to error, "error_description" to description))

    // endregion

    companion object {
        /** Starts the server on a free port of the loopback interface. */
        fun start(): StubServer {
            val server = MockWebServer()
            server.start(InetAddress.getByName("localhost"), 0)
            val stub = StubServer(server)
            stub.api.login = stub::loginUser
            stub.socket.seedBacklog()
            server.dispatcher = stub.dispatcher
            return stub
        }

        fun json(code: Int, body: Any?): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(Json.write(body))

        fun text(code: Int, body: String): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body)

        fun html(title: String, body: String): MockResponse =
            MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!doctype html><html><head><title>$title</title></head><body><h1>$title</h1><p>$body</p></body></html>")

        /** The fields of a form-encoded body (first value of each name). */
        fun form(request: RecordedRequest): Map<String, String> {
            val body = request.body.clone().readUtf8()
            if (body.isEmpty()) return emptyMap()
            return body.split('&').filter { it.isNotEmpty() }.associate {
                val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                name to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }

        /** The parts of a multipart body: name -> (filename, content type, bytes). */
        fun multipart(request: RecordedRequest): Map<String, Triple<String?, String?, ByteArray>> {
            val type = request.getHeader("Content-Type") ?: return emptyMap()
            val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyMap()
            val result = LinkedHashMap<String, Triple<String?, String?, ByteArray>>()
            okhttp3.MultipartReader(request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: continue
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    result[name] = Triple(filename, part.headers["Content-Type"], part.body.readByteArray())
                }
            }
            return result
        }

        /** A text part: Retrofit's Moshi converter sends a String part as a JSON string, plain text otherwise. */
        fun partText(part: Triple<String?, String?, ByteArray>?): String? {
            val raw = part?.third?.toString(Charsets.UTF_8) ?: return null
            return if (raw.startsWith("\"") && part.second?.contains("json") == true) Json.parse(raw) as? String ?: raw else raw
        }
    }
}

/**
 * Generated media: short PCM WAVs (1 s, or 30 s for a channel stream, sent at the rate it plays; 440 Hz, 8 kHz mono 16 bit), small solid PNGs, and for
 * video streams (which the app plays as HLS) a one-segment HLS playlist of 2 s of silent MP3.
 */
object Media {
    /** The media playlist of a video stream `<name>.m3u8`: one segment, `<name>-0.mp3`. */
    fun hls(name: String): String =
        "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n$name-0.mp3\n#EXT-X-ENDLIST\n"

    /** 77 silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono: 417 bytes, 26 ms each). */
    val mp3: ByteArray by lazy {
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC0.toByte() }
        ByteArray(frame.size * 77).also { all -> repeat(77) { frame.copyInto(all, it * frame.size) } }
    }

    val wav: ByteArray by lazy { wav(1) }

    /** A live channel's stream: long enough that playing lasts while the app is looked at. */
    val stream: ByteArray by lazy { wav(30) }

    private fun wav(seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val data = ByteArray(samples * 2)
        for (i in 0 until samples) {
            val v = (Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt()
            data[2 * i] = (v and 0xff).toByte(); data[2 * i + 1] = ((v shr 8) and 0xff).toByte()
        }
        val out = ByteArrayOutputStream()
        fun int32(v: Int) { out.write(v and 0xff); out.write((v shr 8) and 0xff); out.write((v shr 16) and 0xff); out.write((v shr 24) and 0xff) }
        fun int16(v: Int) { out.write(v and 0xff); out.write((v shr 8) and 0xff) }
        out.write("RIFF".toByteArray()); int32(36 + data.size); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); int32(16); int16(1); int16(1); int32(rate); int32(rate * 2); int16(2); int16(16)
        out.write("data".toByteArray()); int32(data.size); out.write(data)
        return out.toByteArray()
    }

    /** A 32x32 PNG in a colour derived from the path, so different images differ. */
    fun png(path: String): ByteArray {
        val size = 32
        val hash = path.hashCode()
        val r = (hash shr 16) and 0xff; val g = (hash shr 8) and 0xff; val b = hash and 0xff
        val raw = ByteArrayOutputStream()
        repeat(size) { raw.write(0); repeat(size) { raw.write(r); raw.write(g); raw.write(b) } }
        val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val compressed = ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (!deflater.finished()) compressed.write(buf, 0, deflater.deflate(buf))
        val out = ByteArrayOutputStream()
        fun int32(v: Int) { out.write((v shr 24) and 0xff); out.write((v shr 16) and 0xff); out.write((v shr 8) and 0xff); out.write(v and 0xff) }
        fun chunk(type: String, body: ByteArray) {
            int32(body.size); val t = type.toByteArray(); out.write(t); out.write(body)
            val crc = CRC32().apply { update(t); update(body) }; int32(crc.value.toInt())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream().apply {
            write(byteArrayOf(0, 0, 0, size.toByte(), 0, 0, 0, size.toByte(), 8, 2, 0, 0, 0))
        }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
