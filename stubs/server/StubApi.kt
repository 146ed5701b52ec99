// The REST part of the stand-in for the app's backend (for the start command and tests): every
// endpoint of the app's ApiService under /2.7/, each reply computed from StubState, each change
// stored there and pushed on the websocket where the app subscribes to it.
package nl.teltetro.stub.server

import nl.teltetro.stub.server.StubServer.Companion.form
import nl.teltetro.stub.server.StubServer.Companion.json
import nl.teltetro.stub.server.StubServer.Companion.multipart
import nl.teltetro.stub.server.StubServer.Companion.partText
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubApi(private val state: StubState, private val socket: StubSocket, private val apiBase: String) {

    /** An error reply: thrown anywhere in a handler, answered as {"error": message}. */
    class HttpError(val code: Int, message: String) : Exception(message)

    /** Login token (from the login server's /token) -> member uid; set by StubServer. */
    var login: (String?) -> String? = { null }

    /** Uploaded files (avatars, message and comment media) by path, served under /uploads/. */
    val uploads: MutableMap<String, Pair<String, ByteArray>> = java.util.concurrent.ConcurrentHashMap()

    private val weekMillis = 7L * 24 * 3600 * 1000

    fun handle(request: RecordedRequest, url: HttpUrl, path: String): MockResponse = try {
        synchronized(state.lock) { route(request, url, path.trimEnd('/').split('/'), request.method ?: "GET") }
    } catch (e: HttpError) {
        json(e.code, mapOf("error" to e.message))
    }

    private fun noContent() = MockResponse().setResponseCode(204)
    private fun notFound(what: String): Nothing = throw HttpError(404, "$what not found")

    /** The member of the request's bearer session token; 401 when missing or unknown. */
    private fun member(request: RecordedRequest): JsonObj =
        optionalMember(request) ?: throw HttpError(401, "sign in required")

    /** The member when a bearer token is sent (401 if it is unknown), null when none is sent. */
    private fun optionalMember(request: RecordedRequest): JsonObj? {
        val header = request.getHeader("Authorization") ?: return null
        val token = header.removePrefix("Bearer ").trim()
        return state.userByToken(token) ?: throw HttpError(401, "unknown or expired token")
    }

    private fun uid(user: JsonObj) = user["uid"] as String

    private fun limit(url: HttpUrl, default: Int = 20) = url.queryParameter("limit")?.toIntOrNull()?.coerceAtLeast(0) ?: default

    private fun link(path: String, params: Map<String, String?>): String {
        val builder = (apiBase + path).toHttpUrl().newBuilder()
        params.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v) }
        return builder.build().toString()
    }

    @Suppress("ComplexMethod")
    private fun route(request: RecordedRequest, url: HttpUrl, s: List<String>, method: String): MockResponse {
        val q = url::queryParameter
        return when {
            // region app, channels, onboarding, search suggestions
            method == "GET" && s == listOf("app") -> json(200, mapOf("station" to mapOf("menu" to state.menu)))
            method == "GET" && s == listOf("app", "channels") -> json(200, mapOf("data" to state.channels))
            method == "GET" && s == listOf("app", "public_onboarding_messages") -> json(200, mapOf("data" to state.onboarding))
            method == "GET" && s == listOf("search_suggestions") -> json(200, mapOf("search_suggestions" to state.searchSuggestions))
            method == "POST" && s == listOf("app", "push_tokens") -> {
                val user = member(request)
                val f = form(request)
                val id = f["id"] ?: throw HttpError(422, "id missing")
                state.pushTokens.removeAll { it["id"] == id }
                state.pushTokens += mutableMapOf("id" to id, "notifications" to f["notifications"], "app_identifier" to f["app_identifier"],
                    "app_version" to f["app_version"], "uid" to uid(user))
                noContent()
            }
            // endregion

            // region login and member
            method == "POST" && s == listOf("session_tokens") -> {
                val uid = login(form(request)["token"]) ?: throw HttpError(401, "unknown login token")
                val user = state.user(uid) ?: notFound("member")
                val session = state.newSession(uid)
                json(200, mapOf("exchange" to mapOf(
                    "uid" to uid, "profile_id" to user["profile_id"], "token" to session["token"], "refresh_token" to session["refresh_token"],
                    "first_name" to user["first_name"], "last_name" to user["last_name"], "email" to user["email"],
                    "user_picture" to (user["user_picture"] ?: mapOf("url" to null, "thumb_url" to null)),
                )))
            }
            method == "POST" && s == listOf("session_tokens", "refresh") -> {
                val refresh = form(request)["refresh_token"]
                val old = state.sessions.values.firstOrNull { it["refresh_token"] == refresh } ?: throw HttpError(401, "unknown refresh token")
                state.sessions.remove(old["token"])
                val session = state.newSession(old["uid"] as String)
                json(200, mapOf("session" to mapOf("token" to session["token"], "refresh_token" to session["refresh_token"])))
            }
            method == "GET" && s == listOf("members", "me") -> json(200, state.userView(member(request)))
            method == "PUT" && s == listOf("members", "me") -> {
                val user = member(request)
                val part = multipart(request)["profile[picture]"] ?: throw HttpError(422, "profile[picture] missing")
                val path = "/uploads/avatar-${uid(user)}-${state.newId()}.png"
                uploads[path] = (part.second ?: "image/png") to part.third
                user["user_picture"] = mutableMapOf("url" to state.root + path, "thumb_url" to state.root + path)
                json(200, state.userView(user))
            }
            // endregion

            // region timeline
            method == "GET" && s == listOf("content", "timeline") ->
                json(200, timelinePage(state.sortedItems(), url, "content/timeline", emptyMap(), withTags = true))
            method == "GET" && s == listOf("content", "video") ->
                json(200, timelinePage(state.sortedItems().filter { it["type"] == "video" }, url, "content/video", emptyMap(), withTags = false))
            method == "GET" && s.size == 4 && s[0] == "content" && s[1] == "tags" && s[3] == "timeline" -> {
                val tag = s[2].toLongOrNull() ?: notFound("tag")
                if (state.tags.none { it.obj()["id"].long() == tag }) notFound("tag")
                val items = state.sortedItems().filter { item -> item["tags"].list().any { it.obj()["id"].long() == tag } }
                json(200, timelinePage(items, url, "content/tags/$tag/timeline", emptyMap(), withTags = true))
            }
            method == "GET" && s == listOf("content", "search") -> {
                optionalMember(request)
                val words = (q("q") ?: "").lowercase().split(' ').filter { it.isNotBlank() }
                val items = state.sortedItems().filter { item ->
                    val text = listOf(item["title"], item["intro"], item["description"], item["html"]).joinToString(" ") { it?.toString() ?: "" } +
                        item["tags"].list().joinToString(" ") { it.obj()["name"].toString() }
                    words.isNotEmpty() && words.all { text.lowercase().contains(it) }
                }
                json(200, timelinePage(items, url, "content/search", mapOf("q" to q("q")), withTags = false))
            }
            method == "GET" && s == listOf("content", "by_permalink") -> {
                val permalink = q("permalink") ?: throw HttpError(422, "permalink missing")
                // The app sends the link's path ("/nieuws/1001-..."); a whole URL matches too.
                fun matches(url: Any?) = url is String && (url == permalink || url.trimEnd('/') == permalink.trimEnd('/') ||
                    url.toHttpUrlOrNull()?.encodedPath?.trimEnd('/') == permalink.trimEnd('/'))
                val link = state.links.entries.firstOrNull { matches(it.key) }?.value
                val item = link ?: state.items.map { it.obj() }.firstOrNull { matches(it["url"]) }?.let { state.itemView(it) }
                    ?: notFound("permalink")
                json(200, mapOf("item" to item))
            }
            method == "GET" && s.size == 2 && s[0] == "content" -> {
                optionalMember(request)
                val item = s[1].toLongOrNull()?.let { state.item(it) } ?: notFound("item")
                json(200, mapOf("item" to state.itemView(item)))
            }
            // endregion

            // region comments
            s.size == 3 && s[0] == "content" && s[2] == "comments" -> {
                val itemId = s[1].toLongOrNull()?.takeIf { state.item(it) != null } ?: notFound("item")
                when (method) {
                    "GET" -> json(200, commentPage(itemId, url))
                    "POST" -> {
                        val user = member(request)
                        val parts = multipart(request)
                        val text = partText(parts["text"])
                        val media = mediaOf(parts["media"])
                        if (text.isNullOrBlank() && media == null) throw HttpError(422, "text or media required")
                        val comment: JsonObj = mutableMapOf(
                            "id" to state.newId(), "from" to mutableMapOf("name" to fullName(user), "image" to user["user_picture"].obj()["thumb_url"], "profileId" to user["profile_id"]),
                            "commentedAt" to Json.now(), "contentId" to itemId, "text" to text, "replies" to null, "media" to media,
                        )
                        state.comments += comment
                        socket.push(state.station, "comment", "new", Json.copy(comment).obj())
                        json(200, mapOf("comment" to comment))
                    }
                    else -> throw HttpError(405, method)
                }
            }
            method == "DELETE" && s.size == 2 && s[0] == "comments" -> {
                val user = member(request)
                val comment = state.comments.map { it.obj() }.firstOrNull { it["id"].long() == s[1].toLongOrNull() } ?: notFound("comment")
                if (comment["from"].obj()["profileId"].long() != user["profile_id"].long()) throw HttpError(403, "not your comment")
                state.comments.remove(comment)
                socket.push(state.station, "comment", "delete", mutableMapOf("content_id" to comment["contentId"], "id" to comment["id"]))
                noContent()
            }
            method == "POST" && s.size == 3 && s[0] == "comments" && s[2] == "report" -> {
                val user = member(request)
                val comment = state.comments.map { it.obj() }.firstOrNull { it["id"].long() == s[1].toLongOrNull() } ?: notFound("comment")
                state.reports += mutableMapOf("comment_id" to comment["id"], "reason" to form(request)["reason"], "uid" to uid(user))
                noContent()
            }
            // endregion

            // region favorites
            s.size == 3 && s[0] == "content" && s[2] == "favorites" && (method == "POST" || method == "DELETE") -> {
                val user = member(request)
                val itemId = s[1].toLongOrNull()?.takeIf { state.item(it) != null } ?: notFound("item")
                val list = state.favorites.getOrPut(uid(user)) { ArrayList<Any?>() }.list()
                list.removeAll { it.obj()["id"].long() == itemId }
                if (method == "POST") list += mutableMapOf("id" to itemId, "favoritedAt" to Json.now())
                noContent()
            }
            method == "GET" && s == listOf("members", "me", "favorites") ->
                json(200, mapOf("favorites" to state.favorites[uid(member(request))].list()))
            method == "GET" && s == listOf("members", "me", "favorites", "timeline") -> json(200, favoritesPage(member(request), url))
            // endregion

            // region tracks and ratings
            method == "GET" && s == listOf("tracks", "plays") -> json(200, tracksPage(url))
            method == "POST" && s.size == 3 && s[0] == "tracks" && s[2] == "ratings" -> {
                val user = member(request)
                val rating = when (val r = form(request)["rating"]) {
                    "1", "THUMBS_UP" -> 1L; "-1", "THUMBS_DOWN" -> -1L; "0", "NONE" -> 0L
                    else -> throw HttpError(422, "rating must be 1, -1 or 0, not $r")
                }
                val list = state.ratings.getOrPut(uid(user)) { ArrayList<Any?>() }.list()
                list.removeAll { it.obj()["selector_code"] == s[1] }
                if (rating != 0L) list += mutableMapOf("selector_code" to s[1], "rating" to rating, "rated_at" to Json.now())
                noContent()
            }
            method == "GET" && s == listOf("members", "me", "ratings") -> {
                val since = System.currentTimeMillis() - weekMillis
                json(200, mapOf("ratings" to ratingsOf(member(request)).filter { (Json.parseDate(it["rated_at"] as? String) ?: 0) >= since }))
            }
            method == "GET" && s == listOf("members", "me", "ratings", "all") -> {
                val ratings = ratingsOf(member(request))
                if (q("track_data") == "Y") json(200, mapOf("ratings" to ratings.map { withTrackData(it) }))
                else json(200, mapOf("ratings" to ratings))
            }
            // endregion

            // region messages
            method == "GET" && s == listOf("messages") -> json(200, messagePage(member(request), url))
            method == "POST" && s == listOf("messages") -> {
                val user = member(request)
                val parts = multipart(request)
                val text = partText(parts["text"])
                val media = mediaOf(parts["media"])
                if (text.isNullOrBlank() && media == null) throw HttpError(422, "text or media required")
                val message = addMessage(uid(user), "membermessage", text, media,
                    mutableMapOf("name" to fullName(user), "image" to user["user_picture"].obj()["thumb_url"]))
                json(200, mapOf("message" to mapOf("uuid" to message["uuid"])))
            }
            method == "PUT" && s.size == 3 && s[0] == "messages" && s[2] == "read" -> {
                val user = member(request)
                val mine = state.messages.map { it.obj() }.filter { it["owner"] == uid(user) }
                val upTo = mine.firstOrNull { it["uuid"] == s[1] } ?: notFound("message")
                val until = Json.parseDate(upTo["sent_at"] as? String) ?: 0
                mine.filter { (Json.parseDate(it["sent_at"] as? String) ?: 0) <= until }.forEach { it["read"] = true }
                json(200, mapOf("unread_messages_count" to unread(uid(user))))
            }
            // endregion

            // region votes, offers
            method == "POST" && s == listOf("mgp", "votes") -> {
                val user = member(request)
                val songId = form(request)["song_id"]?.toLongOrNull() ?: throw HttpError(422, "song_id missing")
                val channelId = state.mgp.keys.firstOrNull { ch -> state.mgp[ch].obj()["songs"].list().any { it.obj()["id"].long() == songId } }
                    ?: notFound("song")
                val mgpItem = state.mgp[channelId].obj()
                if (mgpItem["state"] != "voting") throw HttpError(409, "voting is closed")
                vote(state.mgpVotes, uid(user), mgpItem["id"].long() ?: 0, songId, mgpItem["songs"].list())
                socket.push(channelId, "mgp", "change", state.mgpView(channelId)!!)
                noContent()
            }
            method == "POST" && s == listOf("members", "votes") -> {
                val user = member(request)
                val answerId = form(request)["vote"]?.toLongOrNull() ?: throw HttpError(422, "vote missing")
                val poll = state.polls.map { it.obj() }.firstOrNull { p -> p["answers"].list().any { it.obj()["id"].long() == answerId } }
                    ?: notFound("answer")
                if (poll["state"] != "voting") throw HttpError(409, "voting is closed")
                vote(state.pollVotes, uid(user), poll["id"].long() ?: 0, answerId, poll["answers"].list())
                socket.push(state.station, "member_poll", "vote", state.pollView(poll))
                noContent()
            }
            s.size == 3 && s[0] == "offers" && s[2] == "subscription" -> {
                val user = member(request)
                val offerId = s[1].toLongOrNull()?.takeIf { id -> state.offers.any { it.obj()["id"].long() == id } } ?: notFound("offer")
                val subscribed = state.offerSubscriptions.getOrPut(offerId) { LinkedHashMap() }
                when (method) {
                    "POST" -> {
                        subscribed[uid(user)] = partText(multipart(request)["dateTime"]) ?: Json.now()
                        noContent()
                    }
                    "GET" -> json(200, mapOf("subscribed" to subscribed.containsKey(uid(user))))
                    else -> throw HttpError(405, method)
                }
            }
            // endregion

            // region spotify
            s == listOf("members", "me", "spotify") && method == "POST" -> {
                val user = member(request)
                val f = form(request)
                if (f["spotify_access_token"].isNullOrEmpty()) throw HttpError(422, "spotify_access_token missing")
                state.spotify[uid(user)] = mutableMapOf("access_token" to f["spotify_access_token"], "refresh_token" to f["spotify_refresh_token"])
                user["spotify_connected"] = true
                noContent()
            }
            s == listOf("members", "me", "spotify") && method == "DELETE" -> {
                val user = member(request)
                state.spotify.remove(uid(user))
                user["spotify_connected"] = false
                noContent()
            }
            method == "POST" && s.size == 4 && s[0] == "tracks" && s[2] == "likes" && s[3] == "spotify" -> {
                val user = member(request)
                if (state.spotify[uid(user)] == null) throw HttpError(409, "spotify not connected")
                state.spotifyLikes += mutableMapOf("selector_code" to s[1], "uid" to uid(user))
                noContent()
            }
            method == "POST" && s == listOf("members", "me", "spotify", "token_swap") -> {
                val code = form(request)["code"]
                if (code.isNullOrEmpty()) throw HttpError(422, "code missing")
                json(200, mapOf("access_token" to state.newToken("spotify-access"), "expires_in" to 3600L, "refresh_token" to state.newToken("spotify-refresh")))
            }
            // endregion

            else -> notFound("$method /2.7/${s.joinToString("/")}")
        }
    }

    /** Uploaded files; null when unknown. */
    fun upload(path: String): MockResponse? = uploads[path]?.let { (type, bytes) ->
        MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    // region paging

    /**
     * A page of timeline items (newest first): `upto` gives the items older than that date,
     * `since` the items newer than it (the closest ones); `next` links the older page, `previous`
     * the newer one, both back at this server.
     */
    private fun timelinePage(items: List<JsonObj>, url: HttpUrl, path: String, extra: Map<String, String?>, withTags: Boolean): JsonObj {
        val limit = limit(url)
        val upto = Json.parseDate(url.queryParameter("upto"))
        val since = Json.parseDate(url.queryParameter("since"))
        val page = when {
            since != null -> items.filter { state.publishedMillis(it) > since }.takeLast(limit)
            upto != null -> items.filter { state.publishedMillis(it) < upto }.take(limit)
            else -> items.take(limit)
        }
        val oldest = page.lastOrNull()?.let { state.publishedMillis(it) }
        val newest = page.firstOrNull()?.let { state.publishedMillis(it) }
        val next = oldest?.takeIf { o -> items.any { state.publishedMillis(it) < o } }
            ?.let { link(path, extra + mapOf("limit" to "$limit", "upto" to Json.format(it))) }
        val previous = newest?.takeIf { n -> items.any { state.publishedMillis(it) > n } }
            ?.let { link(path, extra + mapOf("limit" to "$limit", "since" to Json.format(it))) }
        val result: JsonObj = mutableMapOf("items" to page.map { state.itemView(it) })
        if (withTags) result["tags"] = state.tags
        result["pagination"] = mapOf("next" to next, "previous" to previous)
        return result
    }

    /** Comments newest first; `upto` = older than that comment id, `since` = newer. previous links older (upto), next newer (since). */
    private fun commentPage(itemId: Long, url: HttpUrl): JsonObj {
        val all = state.commentsOf(itemId)
        val limit = limit(url)
        val upto = url.queryParameter("upto")?.toLongOrNull()
        val since = url.queryParameter("since")?.toLongOrNull()
        val page = when {
            since != null -> all.filter { (it["id"].long() ?: 0) > since }.takeLast(limit)
            upto != null -> all.filter { (it["id"].long() ?: 0) < upto }.take(limit)
            else -> all.take(limit)
        }
        val lowest = page.lastOrNull()?.get("id").long()
        val highest = page.firstOrNull()?.get("id").long()
        val path = "content/$itemId/comments"
        val previous = lowest?.takeIf { l -> all.any { (it["id"].long() ?: 0) < l } }?.let { link(path, mapOf("limit" to "$limit", "upto" to "$it")) }
        val next = highest?.takeIf { h -> all.any { (it["id"].long() ?: 0) > h } }?.let { link(path, mapOf("limit" to "$limit", "since" to "$it")) }
        return mutableMapOf("comments" to page, "totalCount" to all.size.toLong(), "pagination" to mapOf("next" to next, "previous" to previous))
    }

    /**
     * Plays of a channel as the player's cover flow reads them: each page oldest first, the newest
     * play last (with the upcoming track as its `next`). Without a cursor the newest page (or the
     * 1-based `page` counted from the newest); `previous` links the older plays (`upto` the page's
     * first), `next` the newer ones (`since` its last), which the app asks again for new plays.
     */
    private fun tracksPage(url: HttpUrl): JsonObj {
        val channelId = url.queryParameter("_station_id") ?: throw HttpError(422, "_station_id missing")
        val plays = state.tracks[channelId] ?: if (channelId in state.channelIds()) ArrayList() else notFound("channel")
        val begin = Json.parseDate(url.queryParameter("begin"))
        val end = Json.parseDate(url.queryParameter("end"))
        val at = { t: JsonObj -> Json.parseDate(t["played_at"] as? String) ?: 0 }
        val all = plays.map { it.obj() }.filter { (begin == null || at(it) >= begin) && (end == null || at(it) <= end) }.sortedBy(at)
        val limit = limit(url).coerceAtLeast(1)
        val since = Json.parseDate(url.queryParameter("since"))
        val upto = Json.parseDate(url.queryParameter("upto"))
        val page = url.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val chosen = when {
            since != null -> all.filter { at(it) > since }.take(limit)
            upto != null -> all.filter { at(it) < upto }.takeLast(limit)
            else -> all.dropLast((page - 1) * limit).takeLast(limit)
        }
        val items = chosen.map { Json.copy(it).obj() }
        val withNext = url.queryParameter("next") != "false"
        if (withNext && begin == null && end == null && chosen.isNotEmpty() && chosen.last() === all.last()) {
            (state.upcoming[channelId] as? JsonObj)?.let { items.last()["next"] = Json.copy(it) }
        }
        fun pageLink(cursor: String, value: Any?) = link("tracks/plays", mapOf("limit" to "$limit", "next" to "$withNext", "_station_id" to channelId,
            "begin" to url.queryParameter("begin"), "end" to url.queryParameter("end"), cursor to value as String?))
        val first = chosen.firstOrNull()
        return mutableMapOf("played_tracks" to items, "pagination" to mapOf(
            "previous" to first?.takeIf { f -> all.any { at(it) < at(f) } }?.let { pageLink("upto", it["played_at"]) },
            "next" to (chosen.lastOrNull()?.get("played_at") ?: url.queryParameter("since"))?.let { pageLink("since", it) },
        ))
    }

    /** The member's messages newest first; upto/since are message uuids. */
    private fun messagePage(user: JsonObj, url: HttpUrl): JsonObj {
        val uid = uid(user)
        val mine = state.messages.map { it.obj() }.filter { it["owner"] == uid }.sortedByDescending { Json.parseDate(it["sent_at"] as? String) ?: 0 }
        val limit = limit(url)
        fun at(uuid: String?) = mine.firstOrNull { it["uuid"] == uuid }?.let { Json.parseDate(it["sent_at"] as? String) }
        val upto = url.queryParameter("upto")?.let { at(it) ?: notFound("message") }
        val since = url.queryParameter("since")?.let { at(it) ?: notFound("message") }
        val time = { m: JsonObj -> Json.parseDate(m["sent_at"] as? String) ?: 0 }
        val page = when {
            limit == 0 -> emptyList()
            since != null -> mine.filter { time(it) > since }.takeLast(limit)
            upto != null -> mine.filter { time(it) < upto }.take(limit)
            else -> mine.take(limit)
        }
        return mutableMapOf("messages" to page.map { messageView(it) }, "unread_messages_count" to unread(uid))
    }

    private fun favoritesPage(user: JsonObj, url: HttpUrl): JsonObj {
        val favorites = state.favorites[uid(user)].list().map { it.obj() }
            .sortedByDescending { Json.parseDate(it["favoritedAt"] as? String) ?: 0 }
            .mapNotNull { fav -> state.item(fav["id"].long() ?: -1) }
        val limit = limit(url)
        val ids = favorites.map { it["id"].long() }
        val upto = url.queryParameter("upto")?.toLongOrNull()?.let { ids.indexOf(it) }
        val since = url.queryParameter("since")?.toLongOrNull()?.let { ids.indexOf(it) }
        val (from, to) = when {
            since != null && since >= 0 -> (since - limit).coerceAtLeast(0) to since
            upto != null && upto >= 0 -> upto + 1 to (upto + 1 + limit).coerceAtMost(favorites.size)
            else -> 0 to limit.coerceAtMost(favorites.size)
        }
        val page = if (from < to) favorites.subList(from, to) else emptyList()
        val path = "members/me/favorites/timeline"
        return mutableMapOf("items" to page.map { state.itemView(it) }, "pagination" to mapOf(
            "next" to if (to < favorites.size && page.isNotEmpty()) link(path, mapOf("limit" to "$limit", "upto" to "${page.last()["id"]}")) else null,
            "previous" to if (from > 0 && page.isNotEmpty()) link(path, mapOf("limit" to "$limit", "since" to "${page.first()["id"]}")) else null,
        ))
    }

    // endregion

    // region helpers and changes tests can make

    private fun fullName(user: JsonObj) = listOfNotNull(user["first_name"], user["last_name"]).joinToString(" ")

    private fun unread(uid: String): Long =
        state.messages.map { it.obj() }.count { it["owner"] == uid && it["read"] != true && it["type"] == "reply" }.toLong()

    private fun messageView(message: JsonObj): JsonObj = Json.copy(message).obj().apply { remove("owner"); remove("read") }

    /** An uploaded media part, stored under /uploads/, as MediaResponse; null when there is none. */
    private fun mediaOf(part: Triple<String?, String?, ByteArray>?): JsonObj? {
        if (part == null || part.third.isEmpty()) return null
        val contentType = part.second ?: "application/octet-stream"
        val kind = when { contentType.startsWith("image") -> "image"; contentType.startsWith("video") -> "video"; else -> "audio" }
        val path = "/uploads/media-${state.newId()}-${part.first ?: "file"}"
        uploads[path] = contentType to part.third
        return mutableMapOf("type" to kind, "media_url" to state.root + path, "thumb_url" to if (kind == "audio") null else state.root + path,
            "duration" to null, "width" to null, "height" to null)
    }

    /** One vote per member per poll/MGP: a new vote moves the member's earlier one. */
    private fun vote(votes: MutableMap<String, MutableMap<Long, Long>>, uid: String, pollId: Long, choice: Long, options: List<Any?>) {
        val mine = votes.getOrPut(uid) { LinkedHashMap() }
        mine[pollId]?.let { old -> options.map { it.obj() }.firstOrNull { it["id"].long() == old }?.let { it["votes"] = (it["votes"].long() ?: 1) - 1 } }
        options.map { it.obj() }.first { it["id"].long() == choice }.let { it["votes"] = (it["votes"].long() ?: 0) + 1 }
        mine[pollId] = choice
    }

    private fun ratingsOf(user: JsonObj): List<JsonObj> = state.ratings[uid(user)].list().map { it.obj() }

    private fun withTrackData(rating: JsonObj): JsonObj {
        val track = (state.tracks.values.flatten() + state.upcoming.values).map { it.obj() }.firstOrNull { it["selector_code"] == rating["selector_code"] }
        val copy = Json.copy(rating).obj()
        copy["title"] = track?.get("title") ?: rating["selector_code"]
        copy["bio"] = track?.get("artist").obj()["bio"]
        copy["thumbnail"] = track?.get("thumbnail")
        copy["spotify_url"] = track?.get("spotify_url")
        copy["artist"] = Json.copy(track?.get("artist") ?: mapOf("id" to 0L, "name" to "Onbekend"))
        return copy
    }

    fun addMessage(uid: String, type: String, text: String?, media: JsonObj?, from: JsonObj): JsonObj = synchronized(state.lock) {
        val message: JsonObj = mutableMapOf("owner" to uid, "read" to (type == "membermessage"), "uuid" to java.util.UUID.randomUUID().toString(),
            "sent_at" to Json.now(), "type" to type, "message" to text, "media" to media, "from" to from)
        state.messages += message
        socket.push(state.station, "messages", "message", messageView(message), owner = uid)
        message
    }

    fun playTrack(channelId: String, title: String, artist: String, selectorCode: String): JsonObj = synchronized(state.lock) {
        if (channelId !in state.channelIds()) throw IllegalArgumentException("unknown channel $channelId")
        val track: JsonObj = mutableMapOf("played_at" to Json.now(), "slug" to title.lowercase().replace(' ', '-'), "title" to title,
            "selector_code" to selectorCode, "thumbnail" to "${state.root}/img/track-$selectorCode.png",
            "artist" to mutableMapOf("id" to state.newId(), "name" to artist), "sub_artists" to ArrayList<Any?>())
        state.tracks.getOrPut(channelId) { ArrayList() } += track
        socket.push(channelId, "plays", "play", socket.trackPayload(channelId, track))
        track
    }

    /** A new program on a channel: stored as its current program and pushed on the program stream. */
    fun changeProgram(channelId: String, title: String): JsonObj = synchronized(state.lock) {
        if (channelId !in state.channelIds()) throw IllegalArgumentException("unknown channel $channelId")
        val slug = title.lowercase().replace(' ', '-')
        val program: JsonObj = mutableMapOf("title" to title, "header_images" to mutableListOf(mutableMapOf("web" to "/program-$slug.png", "app_player_header" to "/program-$slug.png")))
        state.programs[channelId] = program
        socket.push(channelId, "program", "change", Json.copy(program).obj())
        program
    }

    /** A comment by someone else (not a signed-in member of the app) on an item, pushed on the comment stream. */
    fun addComment(itemId: Long, name: String, text: String?, media: JsonObj? = null): JsonObj = synchronized(state.lock) {
        state.item(itemId) ?: throw IllegalArgumentException("unknown item $itemId")
        val comment: JsonObj = mutableMapOf(
            "id" to state.newId(), "from" to mutableMapOf("name" to name, "image" to null, "profileId" to 1000 + state.newId()),
            "commentedAt" to Json.now(), "contentId" to itemId, "text" to text, "replies" to null, "media" to media,
        )
        state.comments += comment
        socket.push(state.station, "comment", "new", Json.copy(comment).obj())
        comment
    }

    /** A comment taken down by the station's moderation, pushed on the comment delete stream. */
    fun removeComment(commentId: Long): Boolean = synchronized(state.lock) {
        val comment = state.comments.map { it.obj() }.firstOrNull { it["id"].long() == commentId } ?: return false
        state.comments.remove(comment)
        socket.push(state.station, "comment", "delete", mutableMapOf("content_id" to comment["contentId"], "id" to comment["id"]))
        true
    }

    fun updateOffer(offerId: Long, changes: Map<String, Any?>): JsonObj = synchronized(state.lock) {
        val offer = state.offers.map { it.obj() }.firstOrNull { it["id"].long() == offerId } ?: throw IllegalArgumentException("unknown offer $offerId")
        offer.putAll(changes)
        socket.push(state.station, "app_button", "update", Json.copy(offer).obj())
        offer
    }

    // endregion
}
