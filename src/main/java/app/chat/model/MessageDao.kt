/*
 * Storage contract for chat messages: single and batch writes, clearing by a type string, and a
 * paged factory over the stored messages.
 */
package app.chat.model

import androidx.paging.DataSource
import nl.teltetro.data.message.api.MessageType

interface MessageDao {
    fun insertAll(messages: List<MessageStorageModel>): List<Long>

    fun insert(message: MessageStorageModel): Long

    fun upsert(message: MessageStorageModel): Long

    fun clearByType(type: String = MessageType.LOADING.name)

    fun clear()

    fun observeMessages(): DataSource.Factory<Int, MessageStorageModel>
}
