package nl.teltetro.data.comments

import app.di.Status
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.AppLauncher.Companion.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** CommentRepository's paging against the stand-in server, through the app's Koin graph. */
class CommentRepositoryTest : AppTest() {

    /**
     * Each load reports in its own state (first page in the initial state, older pages in the
     * load-more state), the end of the comments stops paging instead of asking for "null", and an
     * unknown item fails the first load.
     */
    @Test
    fun pagesReportTheirOwnStatesAndStopAtTheOldest() {
        val repository = GlobalContext.get().get<CommentRepository>()
        val comments = repository.getCommentsPaged(1001)
        comments.pagedList.observeForever { }
        listOf(comments.initialLoadingState, comments.loadMoreState, comments.refreshState, comments.counter).forEach { it.observeForever { } }

        assertTrue(waitFor(8_000) { comments.initialLoadingState.value?.status == Status.SUCCESS })
        assertEquals(listOf("Wanneer komt de tour?", "Ik ben benieuwd.", "Eindelijk!"), comments.pagedList.value!!.map { it.comment?.text })
        assertEquals(3, comments.counter.value)
        assertNull(comments.loadMoreState.value)
        assertNull(comments.refreshState.value)

        comments.pagedList.value!!.loadAround(2)
        assertTrue(waitFor(8_000) { comments.loadMoreState.value?.status == Status.SUCCESS })
        val older = server.requests.filter { it.path!!.startsWith("/2.7/content/1001/comments") && it.path!!.contains("upto") }
        assertEquals(listOf("5001"), older.map { it.requestUrl!!.queryParameter("upto") })
        comments.pagedList.value!!.loadAround(2)
        AppLauncher.idle()
        assertEquals(1, server.requests.count { it.path!!.contains("upto") })

        val unknown = repository.getCommentsPaged(424242)
        unknown.pagedList.observeForever { }
        unknown.initialLoadingState.observeForever { }
        assertTrue(waitFor(8_000) { unknown.initialLoadingState.value?.status == Status.ERROR })
    }
}
