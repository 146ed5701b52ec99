/*
 * Feeds a channel list into a RecyclerView and tracks which channel is playing and which is
 * selected, so rows can show a stream overlay and a highlighted stroke. Callers push data through
 * setChannels and the update methods. Those store the new channel, then post notifyItemChanged
 * with a PlaybackState payload so only overlay and stroke redraw. Full binds read the same two
 * fields, so a row's look follows the stored state either way.
 */
package nl.teltetro.ui.player

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate
import nl.teltetro.app.R
import nl.teltetro.data.channel.Channel

class ChannelListAdapter(private val listener: (Channel) -> Unit) : RecyclerView.Adapter<ChannelViewHolder>() {

    private var channels: List<Channel> = emptyList()
    private var playingChannel: Channel? = null
    private var selectedChannel: Channel? = null

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
            ChannelViewHolder(parent.inflate(R.layout.channel_item)) { listener(it) }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]

        holder.bind(channel)
        holder.updateStreamAnimation(visible = playingChannel == channel)
        holder.updateStrokeColor(selected = selectedChannel == channel)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int, payloads: MutableList<Any>) {
        val channel = channels[position]
        // Only the first payload is read. A PlaybackState refreshes overlay and stroke without
        // rebinding text or background. A null or other payload takes the full super.onBindViewHolder path.
        val streamState = payloads.firstOrNull()
        if (streamState is PlaybackState) {
            holder.updateStreamAnimation(visible = playingChannel == channel, streamState = streamState)
            holder.updateStrokeColor(selected = selectedChannel == channel)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun setChannels(channels: List<Channel>) {
        this.channels = channels
        // Playing and selected channels missing from the new list are dropped, so no stale
        // highlight survives the full rebind below.
        if (playingChannel !in channels) playingChannel = null
        if (selectedChannel !in this.channels) selectedChannel = null
        notifyDataSetChanged()
    }

    fun updatePlayingChannel(channel: Channel?, streamState: PlaybackState): Int {
        val newIndex = channels.indexOf(channel)
        // Same channel again: no rows are notified, but the caller still gets its index, which is
        // -1 when the channel is null or not listed.
        if (channel == playingChannel) return newIndex

        val currentIndex = channels.indexOf(playingChannel)
        playingChannel = channel

        // The old row gets AUDIO_PAUSED, and because playingChannel no longer matches it, its
        // overlay is hidden and the animation cancelled.
        if (currentIndex >= 0) notifyItemChanged(currentIndex, PlaybackState.AUDIO_PAUSED)
        if (newIndex >= 0) notifyItemChanged(newIndex, streamState)

        return newIndex
    }

    fun updateSelectedChannel(channel: Channel?, state: PlaybackState?): Int {
        val newIndex = channels.indexOf(channel)
        if (channel == selectedChannel) return newIndex

        val currentIndex = channels.indexOf(selectedChannel)
        selectedChannel = channel

        // A null state reaches onBindViewHolder as an empty payload list, so both rows take the
        // full rebind instead of the payload path.
        if (currentIndex >= 0) notifyItemChanged(currentIndex, state)
        if (newIndex >= 0) notifyItemChanged(newIndex, state)

        return newIndex
    }

    fun updatePlayingState(streamState: PlaybackState) {
        val currentIndex = channels.indexOf(playingChannel)
        if (currentIndex >= 0) notifyItemChanged(currentIndex, streamState)
    }

    fun indexOfChannel(channelId: String) = channels.indexOfFirst { it.id == channelId }
}
