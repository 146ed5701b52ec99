package app.messages

import java.util.concurrent.Executor

/**
 * Runs paging requests on [executor], at most one at a time per [Type]: a request of a type that
 * is already running is dropped. A failed request is remembered, and [clear] runs the failed ones
 * again.
 */
class TaskExecutor(private val executor: Executor) {

    enum class Type {
        INITIAL,
        BEFORE,
        AFTER
    }

    interface Task {
        fun run(callback: Callback)

        interface Callback {
            fun onSuccess()

            fun onError(throwable: Throwable)
        }
    }

    private val lock = Any()
    private val running = mutableSetOf<Type>()
    private val failed = mutableMapOf<Type, Task>()

    /**
     * Starts [task] unless a task of [type] is still running. Returns true when it was started.
     */
    fun execute(type: Type, task: Task): Boolean {
        synchronized(lock) {
            if (type in running) return false
            running += type
            failed.remove(type)
        }
        executor.execute { task.run(TaskCallback(type, task)) }
        return true
    }

    /**
     * Drops the recorded failures and runs those tasks again.
     */
    fun clear() {
        val toRetry = synchronized(lock) {
            failed.toMap().also { failed.clear() }
        }
        toRetry.forEach { (type, task) -> execute(type, task) }
    }

    private inner class TaskCallback(private val type: Type, private val task: Task) : Task.Callback {
        private var called = false

        override fun onSuccess() = finish(null)

        override fun onError(throwable: Throwable) = finish(throwable)

        private fun finish(error: Throwable?) {
            synchronized(lock) {
                // Only the first report of a run counts.
                if (called) return
                called = true
                running -= type
                if (error != null) failed[type] = task
            }
        }
    }
}
