/*
 * Exercises three Room DAOs of QDatabase on an in-memory database that is closed after each test.
 * Queries run on the test thread through allowMainThreadQueries, and Rx results are read with
 * blockingGet or blockingFirst, so each assertion sees the state after the write before it. The
 * tests cover replacing channels, replacing the rating set next to the separate rated-track table,
 * and inserting, upserting, clearing and paging messages.
 */
package nl.teltetro.data.db

import android.app.Application
import androidx.room.EmptyResultSetException
import androidx.room.Room
import androidx.room.paging.LimitOffsetDataSource
import app.chat.model.MessageStorageModel
import nl.teltetro.data.channel.dao.ChannelStorageModel
import nl.teltetro.data.message.api.MessageType
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.model.RatedTrackStorageModel
import nl.teltetro.data.rating.model.RatingStorageModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QDatabaseTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), QDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    /**
     * Every field derives from the id, so equal ids give equal models and stored rows compare
     * equal to fresh instances.
     */
    private fun channel(id: String) = ChannelStorageModel(id, "Name $id", "https://a/$id", null, null, "sq", null, 1, 2, -3)

    @Test
    fun channelsAreReplacedWholesale() {
        val dao = db.channelDao()
        dao.insertChannels(listOf(channel("a"), channel("b")))
        assertEquals(channel("a"), dao.getChannel("a").blockingGet())
        // replaceChannels drops "a" and "b" before inserting "c", so a later lookup of "a" finds
        // no row.
        dao.replaceChannels(listOf(channel("c")))
        assertEquals(listOf(channel("c")), dao.getChannels().blockingFirst())
        // A single-row query with no match ends in EmptyResultSetException rather than completing
        // empty.
        dao.getChannel("a").test().assertError(EmptyResultSetException::class.java)
    }

    private fun rated(code: String, rating: Rating) =
        RatedTrackStorageModel(code, rating, 5L, "T $code", null, null, "Artist", null)

    @Test
    fun ratingsKeepOnlyTheLastSavedSet() {
        val dao = db.ratingDao()
        dao.saveRatings(listOf(RatingStorageModel("A", Rating.THUMBS_UP), RatingStorageModel("B", Rating.THUMBS_UP)))
        // The second save replaces the whole first set. A goes although the list does not mention
        // it, B is overwritten to THUMBS_DOWN and C is added.
        dao.saveRatings(listOf(RatingStorageModel("B", Rating.THUMBS_DOWN), RatingStorageModel("C", Rating.THUMBS_UP)))
        assertEquals(
            setOf(RatingStorageModel("B", Rating.THUMBS_DOWN), RatingStorageModel("C", Rating.THUMBS_UP)),
            dao.getAllRatings().blockingFirst().toSet()
        )
        assertEquals(Rating.THUMBS_DOWN, dao.getRatingByTrackId("B").blockingGet().rating)

        // Rated tracks live apart from ratings: two THUMBS_UP (x, z) and one THUMBS_DOWN (y).
        dao.saveRatedTracks(listOf(rated("x", Rating.THUMBS_UP), rated("y", Rating.THUMBS_DOWN), rated("z", Rating.THUMBS_UP)))
        assertEquals(2, dao.countRatings(Rating.THUMBS_UP).blockingFirst())
        assertEquals(listOf(rated("y", Rating.THUMBS_DOWN)), dao.getRatedTracks(Rating.THUMBS_DOWN).blockingFirst())
        assertEquals(1, dao.getRatedTracksWithLimit(Rating.THUMBS_UP, 1).blockingFirst().size)

        // clear empties the ratings only; the rated tracks remain, so the THUMBS_UP count stays 2.
        dao.clear()
        assertEquals(emptyList<RatingStorageModel>(), dao.getAllRatings().blockingFirst())
        assertEquals(2, dao.countRatings(Rating.THUMBS_UP).blockingFirst())
        // Saving an empty list brings the count to 0, so saveRatedTracks replaces the stored
        // tracks rather than appending.
        dao.saveRatedTracks(emptyList())
        assertEquals(0, dao.countRatings(Rating.THUMBS_UP).blockingFirst())
    }

    @Test
    fun messagesInsertUpsertClearAndPageNewestFirst() {
        val dao = db.messageDao()
        val loading = MessageStorageModel("l", 30, MessageType.LOADING.name)
        val old = MessageStorageModel.textMessage("m1", 10, "old")
        val new = MessageStorageModel.textMessage("m2", 20, "new")
        dao.insert(loading)
        dao.insertAll(listOf(old, new))
        // upsert of an existing id returns -1 and leaves the row as it was, so "ignored" never
        // appears. Plain insert of an existing id replaces the row with "edited".
        assertEquals(-1L, dao.upsert(old.copy(message = "ignored")))
        dao.insert(new.copy(message = "edited"))

        // Reads the first ten rows straight from the paging data source, with no PagedList in
        // between.
        fun page() = (dao.observeMessages().create() as LimitOffsetDataSource<MessageStorageModel>).loadRange(0, 10)
        // The rows come back by the numeric field, highest first: 30, then 20, then 10.
        assertEquals(listOf(loading, new.copy(message = "edited"), old), page())
        // After clearByType only the LOADING message "l" is gone, and the two text messages keep
        // their order.
        dao.clearByType()
        assertEquals(listOf("m2", "m1"), page().map { it.id })
        dao.clear()
        assertEquals(emptyList<MessageStorageModel>(), page())
    }
}
