package nl.teltetro.data.comments

import app.di.Status
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** CommentRepository's paging against the stand-in server, through the app's Koin graph. */
class CommentRepositoryTest : AppTest() {

    /**
     * The first page reports in the initial state only (older pages load in CommentsTest), and an
     * unknown item fails the first load.
     */
    @Test
    fun theFirstPageReportsInItsOwnStateAndAnUnknownItemFails() {
        val repository = GlobalContext.get().get<CommentRepository>()
        val comments = repository.getCommentsPaged(1001)
        comments.pagedList.observeForever { }
        listOf(comments.initialLoadingState, comments.loadMoreState, comments.refreshState, comments.counter).forEach { it.observeForever { } }

        assertTrue(waitFor(8_000) { comments.initialLoadingState.value?.status == Status.SUCCESS })
        assertEquals(listOf("Wanneer komt de tour?", "Ik ben benieuwd.", "Eindelijk!"), comments.pagedList.value!!.map { it.comment?.text })
        assertEquals(3, comments.counter.value)
        assertNull(comments.loadMoreState.value)
        assertNull(comments.refreshState.value)

        val unknown = repository.getCommentsPaged(424242)
        unknown.pagedList.observeForever { }
        unknown.initialLoadingState.observeForever { }
        assertTrue(waitFor(8_000) { unknown.initialLoadingState.value?.status == Status.ERROR })
    }
}
