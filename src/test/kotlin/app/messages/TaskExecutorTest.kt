/*
 * Checks TaskExecutor's bookkeeping with tasks that only record their callback, so the test
 * decides when and how each load ends.
 */
package app.messages

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.Executor

/** The paging loads of the Messages tab: one load per direction at a time, retry repeats the failed ones. */
class TaskExecutorTest {

    @Test
    fun aRunningDirectionIsNotLoadedTwiceAndRetryRepeatsOnlyTheFailedLoads() {
        // A direct executor runs each task at once on the test thread, so runs fills during
        // execute.
        val executor = TaskExecutor(Executor { it.run() })
        val runs = mutableListOf<Pair<TaskExecutor.Type, TaskExecutor.Task.Callback>>()
        fun task(type: TaskExecutor.Type) = object : TaskExecutor.Task {
            override fun run(callback: TaskExecutor.Task.Callback) { runs += type to callback }
        }

        assertTrue(executor.execute(TaskExecutor.Type.AFTER, task(TaskExecutor.Type.AFTER)))
        // An AFTER load is still running, so a second one is refused and never run.
        assertFalse(executor.execute(TaskExecutor.Type.AFTER, task(TaskExecutor.Type.AFTER)))
        assertTrue(executor.execute(TaskExecutor.Type.BEFORE, task(TaskExecutor.Type.BEFORE)))
        // AFTER fails and BEFORE succeeds.
        runs[0].second.onError(IOException("offline"))
        runs[1].second.onSuccess()

        // clear repeats only the failed AFTER, giving AFTER, BEFORE, AFTER.
        executor.clear()
        assertEquals(listOf(TaskExecutor.Type.AFTER, TaskExecutor.Type.BEFORE, TaskExecutor.Type.AFTER), runs.map { it.first })
        runs[2].second.onSuccess()
        executor.clear()
        // With the repeat succeeded, nothing failed remains, so clear runs no fourth task.
        assertEquals(3, runs.size)
    }
}
