// The in-memory state of the stand-in for the app's backend (for the start command and tests):
// loaded from stubs/server/seed.json, changed by the app's requests, read by every reply.
// Everything is generic JSON (Map/List from Moshi) in the app's own field names.
package nl.teltetro.stub.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

typealias JsonObj = MutableMap<String, Any?>

/** Generic JSON reading and writing, and the date forms the app sends and reads. */
object Json {
    private val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    fun parse(text: String): Any? = normalize(adapter.fromJson(text))

    fun write(value: Any?): String = adapter.toJson(value)

    /** Moshi reads every number as Double: whole numbers become Long, maps and lists mutable. */
    @Suppress("UNCHECKED_CAST")
    fun normalize(value: Any?): Any? = when (value) {
        is Double -> if (value == Math.floor(value) && !value.isInfinite() && Math.abs(value) < 9.0e15) value.toLong() else value
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> value.forEach { (k, v) -> m[k.toString()] = normalize(v) } }
        is List<*> -> value.mapTo(ArrayList()) { normalize(it) }
        else -> value
    }

    /** A deep copy, so a reply never shares maps with the state. */
    fun copy(value: Any?): Any? = normalize(value)

    fun format(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    fun now(): String = format(System.currentTimeMillis())

    private val dateRegex = Regex("""(\d{4})-(\d\d)-(\d\d)[T ](\d\d):(\d\d):(\d\d)(?:\.(\d+))?\s*(Z|[+-]\d\d:?\d\d)?""")

    /**
     * Reads RFC 3339 (the JSON dates), the app's query form `yyyy-MM-dd'T'HH:mm:ss.sssZ` (whose
     * fraction repeats the seconds, so it is ignored then) and epoch milliseconds. Null if none.
     */
    fun parseDate(text: String?): Long? {
        if (text.isNullOrBlank()) return null
        text.trim().toLongOrNull()?.let { return it }
        val m = dateRegex.matchEntire(text.trim()) ?: return null
        val g = m.groupValues
        val cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US)
        cal.clear()
        cal.set(g[1].toInt(), g[2].toInt() - 1, g[3].toInt(), g[4].toInt(), g[5].toInt(), g[6].toInt())
        val fraction = g[7]
        val millis = if (fraction.isEmpty() || fraction.trimStart('0') == g[6].trimStart('0')) 0
            else (fraction + "00").substring(0, 3).toInt()
        val zone = g[8]
        val offsetMinutes = if (zone.isEmpty() || zone == "Z") 0 else {
            val digits = zone.substring(1).replace(":", "")
            val minutes = digits.substring(0, 2).toInt() * 60 + digits.substring(2, 4).toInt()
            if (zone[0] == '-') -minutes else minutes
        }
        return cal.timeInMillis + millis - offsetMinutes * 60_000L
    }
}

@Suppress("UNCHECKED_CAST")
fun Any?.obj(): JsonObj = this as? JsonObj ?: LinkedHashMap()
@Suppress("UNCHECKED_CAST")
fun Any?.list(): MutableList<Any?> = this as? MutableList<Any?> ?: ArrayList()
fun Any?.long(): Long? = when (this) { is Number -> toLong(); is String -> toLongOrNull(); else -> null }

/**
 * The backend's data. All access goes through [lock] (the server answers on several threads).
 * [root] is the seed's root URL replacement, e.g. "http://localhost:41234".
 */
class StubState(seedText: String, val root: String) {
    val lock = Any()
    private val seed: JsonObj = Json.parse(relativeDates(seedText.replace("{base}", root))).obj()
    private val ids = AtomicLong(100_000)

    val station: String = seed["station"] as? String ?: "teltetro_nl"
    val menu: MutableList<Any?> = seed["menu"].list()
    val channels: MutableList<Any?> = seed["channels"].list()
    val programs: JsonObj = seed["programs"].obj()
    /** channel id -> plays, oldest first. */
    val tracks: MutableMap<String, MutableList<Any?>> = seed["tracks"].obj().mapValuesTo(LinkedHashMap()) { it.value.list() }
    val upcoming: JsonObj = seed["upcoming"].obj()
    val tags: MutableList<Any?> = seed["tags"].list()
    val searchSuggestions: MutableList<Any?> = seed["search_suggestions"].list()
    val items: MutableList<Any?> = seed["items"].list()
    val links: JsonObj = seed["links"].obj()
    val comments: MutableList<Any?> = seed["comments"].list()
    val onboarding: MutableList<Any?> = seed["onboarding"].list()
    val users: MutableList<Any?> = seed["users"].list()
    /** session token -> {token, refresh_token, uid}. */
    val sessions: MutableMap<String, JsonObj> = seed["sessions"].list().map { it.obj() }.associateByTo(LinkedHashMap()) { it["token"] as String }
    val messages: MutableList<Any?> = seed["messages"].list()
    /** uid -> [{id, favoritedAt}]. */
    val favorites: JsonObj = seed["favorites"].obj()
    /** uid -> [{selector_code, rating, rated_at}]. */
    val ratings: JsonObj = seed["ratings"].obj()
    /** channel id -> MGP item (songs carry a private "votes" count). */
    val mgp: JsonObj = seed["mgp"].obj()
    val polls: MutableList<Any?> = seed["polls"].list()
    val offers: MutableList<Any?> = seed["offers"].list()
    /** Things the app stored that no endpoint reads back; tests read them here. */
    val pushTokens: MutableList<JsonObj> = ArrayList()
    val reports: MutableList<JsonObj> = ArrayList()
    val spotify: MutableMap<String, JsonObj> = LinkedHashMap()
    val spotifyLikes: MutableList<JsonObj> = ArrayList()
    /** uid -> the poll answer / MGP song the member voted for. */
    val pollVotes: MutableMap<String, MutableMap<Long, Long>> = LinkedHashMap()
    val mgpVotes: MutableMap<String, MutableMap<Long, Long>> = LinkedHashMap()
    /** offer id -> uids subscribed (with the dateTime they sent). */
    val offerSubscriptions: MutableMap<Long, MutableMap<String, String>> = LinkedHashMap()

    fun newId(): Long = ids.incrementAndGet()
    fun newToken(prefix: String): String = prefix + "-" + UUID.randomUUID().toString().replace("-", "")

    // region lookups

    fun channelIds(): List<String> = channels.map { it.obj()["data"].obj()["id"] as String }
    /** The socket stations a channel's MGP goes out on: the channel id (player) and its station id (timeline). */
    fun mgpStations(channelId: String): List<String> =
        listOfNotNull(channelId, channels.map { it.obj()["data"].obj() }.firstOrNull { it["id"] == channelId }?.get("station_id") as? String).distinct()
    fun item(id: Long): JsonObj? = items.map { it.obj() }.firstOrNull { it["id"].long() == id }
    fun user(uid: String?): JsonObj? = users.map { it.obj() }.firstOrNull { it["uid"] == uid }
    fun userByToken(token: String?): JsonObj? = token?.let { sessions[it] }?.let { user(it["uid"] as? String) }

    fun commentsOf(itemId: Long): List<JsonObj> =
        comments.map { it.obj() }.filter { it["contentId"].long() == itemId }.sortedByDescending { it["id"].long() }

    fun publishedMillis(item: JsonObj): Long = Json.parseDate(item["publishedAt"] as? String) ?: 0

    /** Items newest first. */
    fun sortedItems(): List<JsonObj> = items.map { it.obj() }.sortedByDescending { publishedMillis(it) }

    /** An item as the app receives it: its comment count and featured comments computed now, its related items (ids in the seed) in full. */
    fun itemView(item: JsonObj, withRelated: Boolean = true): JsonObj {
        val copy = Json.copy(item).obj()
        copy.remove("related")?.takeIf { withRelated }?.let { ids -> copy["related"] = ids.list().mapNotNull { this.item(it.long() ?: 0) }.map { itemView(it, false) } }
        val id = item["id"].long() ?: 0
        val all = commentsOf(id)
        if (copy["type"] in listOf("content", "video", "images")) {
            copy["comments"] = mutableMapOf("count" to all.size.toLong(), "featured" to all.take(2).map { Json.copy(it) })
        }
        return copy
    }

    /** A user as members/me shows it. */
    fun userView(user: JsonObj): JsonObj = mutableMapOf(
        "first_name" to (user["first_name"] ?: ""),
        "last_name" to (user["last_name"] ?: ""),
        "user_picture" to Json.copy(user["user_picture"] ?: mutableMapOf("url" to null, "thumb_url" to null)),
        "spotify_connected" to (user["spotify_connected"] == true),
    )

    /** A new session for a user: {token, refresh_token, uid}. */
    fun newSession(uid: String): JsonObj {
        val session: JsonObj = mutableMapOf("token" to newToken("session"), "refresh_token" to newToken("refresh"), "uid" to uid)
        sessions[session["token"] as String] = session
        return session
    }

    /** The current MGP of a channel as MgpItemResponse, with scores computed from the votes. */
    fun mgpView(channelId: String): JsonObj? {
        val mgpItem = mgp[channelId] as? JsonObj ?: return null
        val copy = Json.copy(mgpItem).obj()
        val songs = copy["songs"].list().map { it.obj() }
        val total = songs.sumOf { it["votes"].long() ?: 0 }
        songs.forEach { song ->
            val votes = song.remove("votes").long() ?: 0
            song["score"] = mutableMapOf("real" to votes.toDouble(), "percentage" to if (total == 0L) 0.0 else votes * 100.0 / total)
        }
        return copy
    }

    /** A poll as PollItemResponse, with percentages computed from the votes. */
    fun pollView(poll: JsonObj): JsonObj {
        val copy = Json.copy(poll).obj()
        val answers = copy["answers"].list().map { it.obj() }
        val total = answers.sumOf { it["votes"].long() ?: 0 }
        answers.forEach { answer ->
            val votes = answer.remove("votes").long() ?: 0
            val percentage = if (total == 0L) 0.0 else votes * 100.0 / total
            answer["percentage"] = percentage
            answer["in_percents"] = "${Math.round(percentage)}%"
        }
        return copy
    }

    // endregion

    companion object {
        /** "{now-90m}" (or +, with s/m/h/d) becomes the RFC 3339 date that long from now, so the seed stays current. */
        fun relativeDates(text: String, now: Long = System.currentTimeMillis() / 1000 * 1000): String =
            Regex("""\{now([-+])(\d+)([smhd])\}""").replace(text) { m ->
                val unit = when (m.groupValues[3]) { "s" -> 1_000L; "m" -> 60_000L; "h" -> 3_600_000L; else -> 86_400_000L }
                val delta = m.groupValues[2].toLong() * unit
                Json.format(if (m.groupValues[1] == "-") now - delta else now + delta)
            }

        /** The seed file: -Dnl.teltetro.stub.seed, else stubs/server/seed.json from the working folder up, else the class path. */
        fun readSeed(): String {
            System.getProperty("nl.teltetro.stub.seed")?.let { return File(it).readText() }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val file = File(dir, "stubs/server/seed.json")
                if (file.isFile) return file.readText()
                dir = dir.parentFile
            }
            StubState::class.java.getResourceAsStream("/seed.json")?.use { return it.reader().readText() }
            error("stubs/server/seed.json not found (set -Dnl.teltetro.stub.seed)")
        }
    }
}
