/*
 * Feeds a paged list of timeline items into a RecyclerView, picks a row layout for each item, and
 * can add one footer row for a loading or error state. getItemViewType maps each item, or the
 * footer, to a view-type constant. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder gives it its item and the constructor's callbacks. The latest mgp and offer
 * data are cached in fields and pushed into rows already on screen as change payloads. The footer
 * is counted in getItemCount, so the position just past the paged data is the footer.
 */
package nl.teltetro.ui.timeline

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.inflate as inflate2
import nl.teltetro.app.R
import nl.teltetro.data.mgp.MgpData
import nl.teltetro.data.timeline.ContentItem
import nl.teltetro.data.timeline.TimelineLayout
import nl.teltetro.data.timeline.EmptyItem
import nl.teltetro.data.timeline.ErrorItem
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.ImagesItem
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.data.timeline.PlaceholderItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.base.ActionViewHolder
import nl.teltetro.ui.base.LoaderViewHolder
import nl.teltetro.ui.base.UiEvent
import nl.teltetro.ui.mgp.MgpHolder
import nl.teltetro.ui.offer.OfferData
import nl.teltetro.ui.timeline.holder.ContentImageTitleCaptionAltViewHolder
import nl.teltetro.ui.timeline.holder.ContentImageTitleCaptionViewHolder
import nl.teltetro.ui.timeline.holder.ContentImageViewHolder
import nl.teltetro.ui.timeline.holder.ContentTextViewHolder
import nl.teltetro.ui.timeline.holder.GalleryViewHolder
import nl.teltetro.ui.timeline.holder.HybridDetailViewHolder
import nl.teltetro.ui.timeline.holder.HybridViewHolder
import nl.teltetro.ui.timeline.holder.MgpViewHolder
import nl.teltetro.ui.timeline.holder.OfferViewHolder
import nl.teltetro.ui.timeline.holder.PollViewHolder
import nl.teltetro.ui.timeline.holder.SocialViewHolder
import nl.teltetro.ui.timeline.holder.TimelineItemViewHolder
import nl.teltetro.ui.timeline.holder.VideoItemViewHolder

/**
 * Only onItemClick is required; every other callback defaults to a no-op. The shared diffCallback
 * decides how list updates turn into row changes.
 */
class TimelineAdapter(
  private val onItemClick: (item: TimelineItem?) -> Unit,
  private val onLogin: () -> Unit = {},
  private val onRetryFooterClick: () -> Unit = {},
  private val onHybridEvent: (event: UiEvent) -> Unit = {},
  private val onMgpEvent: (position: MgpHolder) -> Unit = {},
  private val onOfferSubscribe: (offer: OfferData) -> Unit = {},
  private val onWebLinkClick : (url: String) -> Unit = {},
) : PagedListAdapter<TimelineItem, RecyclerView.ViewHolder>(diffCallback) {
  // NONE means there is no footer row. LOADING and ERROR each add exactly one extra row at the
  // end, shown with the loader layout or the retry-action layout.
  enum class FooterState { NONE, LOADING, ERROR }

  // Last mgp data received. It is reapplied on every full bind of an mgp row, and while it is null
  // that row is left without mgp data.
  private var mgp: MgpData? = null
  private var offer: OfferData? = null
  // Both getItemCount and isFooterPosition read this, so it has to change before the matching
  // notify call, as setState does.
  private var state: FooterState = FooterState.NONE

  // With 20 paged items and state LOADING, itemCount is 21 and only position 20 is the footer.
  // With NONE, no position is the footer.
  private fun isFooterPosition(position: Int) = state != FooterState.NONE && position == itemCount - 1

  // Replaces listeners with no-ops and clears holder content, so a recycled holder stops calling
  // the adapter's callbacks until it is bound again.
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)

    if (holder is TimelineItemViewHolder<*>) {
      holder.setOnItemClickListener {}
    }

    when (holder) {
      is HybridViewHolder -> {
        holder.eventListener = {}
        holder.clear()
      }

      is SocialViewHolder -> holder.clear()
      is MgpViewHolder -> holder.onMgpClickListener = {}
      is LoaderViewHolder -> holder.hideLoader()
      is ActionViewHolder -> holder.clickListener = {}
    }
  }

  // Caches the data and sends it as a payload to the first LoadingItem row, which getItemViewType
  // maps to the mgp layout. The payload bind path then stores it and binds the holder.
  fun setMgp(mgp: MgpData) {
    this.mgp = mgp

    // -1 when the list is missing or holds no mgp item
    val i: Int = currentList?.indexOfFirst { it is LoadingItem } ?: -1
    notifyItemChanged(i, mgp)
  }

  // Caches the data and sends it as a payload to the first ErrorItem row, which getItemViewType
  // maps to the offer layout.
  fun setOffer(offer: OfferData) {
    this.offer = offer

    // -1 when the list is missing or holds no offer item
    val i: Int = currentList?.indexOfFirst { it is ErrorItem } ?: -1
    notifyItemChanged(i, offer)
  }


  // Going from NONE to LOADING with 20 items, state changes first, so itemCount becomes 21 and the
  // insert is reported at position 20. Going back to NONE, itemCount drops to 20, which is exactly
  // the removed footer's position. Switching between LOADING and ERROR keeps the row and only
  // reports a change, so it is rebound with the other view type.
  fun setState(type: FooterState) {
    // A repeated call with the current state reports nothing.
    if (type == state) return
    when (type) {
      FooterState.NONE -> {
        state = type
        notifyItemRemoved(itemCount)
      }

      FooterState.LOADING, FooterState.ERROR -> {
        if (state == FooterState.NONE) {
          state = type
          notifyItemInserted(itemCount - 1)
        } else {
          state = type
          notifyItemChanged(itemCount - 1)
        }
      }
    }
  }

  override fun getItemCount(): Int {
    return if (state != FooterState.NONE) super.getItemCount() + 1
    else super.getItemCount()
  }

  override fun getItemViewType(position: Int): Int {
    // when the position is the last one, we return the viewType based on the FooterState
    if (isFooterPosition(position)) {
      return when (state) {
        FooterState.LOADING -> VIEW_TYPE_FOOTER_LAODING
        FooterState.ERROR -> VIEW_TYPE_FOOTER_ERROR
        FooterState.NONE -> throw UnsupportedOperationException("$state has no corresponding viewType")
      }
    }

    // A null item throws here, so the paged list must be built without placeholders.
    return when (val item = getItem(position)) {
      null -> throw UnsupportedOperationException("PagedList placeholders not supported.")
      is ContentItem -> {
        when (item.format) {
          TimelineLayout.IMAGE_ONLY -> VIEW_TYPE_IMAGE_ONLY
          TimelineLayout.TITLE_ON_IMAGE -> VIEW_TYPE_IMAGE_TITLE_CAPTION_ALT
          TimelineLayout.TITLE_BELOW_IMAGE -> VIEW_TYPE_IMAGE_TITLE_CAPTION
          TimelineLayout.FULL -> VIEW_TYPE_TEXT_ONLY
        }
      }

      is VideoItem -> VIEW_TYPE_VIDEO
      is LoadingItem -> VIEW_TYPE_MGP
      is ImagesItem -> VIEW_TYPE_IMAGES
      is SocialItem -> {
        // Only "instagram" entries get the social layout. Every other type gets
        // VIEW_TYPE_PLACEHOLDER, which onCreateViewHolder has no case for, so it falls to the
        // unsupported-item holder.
        when (item.social.type) {
          "instagram" -> VIEW_TYPE_SOCIAL
          else -> VIEW_TYPE_PLACEHOLDER
        }
      }

      is HybridItem -> VIEW_TYPE_HYBRID
      is HybridDetailItem -> VIEW_TYPE_HYBRID_DETAIL
      is ErrorItem -> VIEW_TYPE_OFFER
      is EmptyItem -> VIEW_TYPE_POLL
      is PlaceholderItem -> VIEW_TYPE_PLACEHOLDER
    }
  }

  // Each cast below relies on getItemViewType having chosen the holder type from the same item
  // class at this position. Footer holders never read getItem, because the footer position has no
  // paged item.
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is TimelineItemViewHolder<*>) {
      holder.setOnItemClickListener(onItemClick)
    }

    when (holder) {
      is ContentImageViewHolder -> {
        val item = getItem(position) as ContentItem
        holder.item = item
      }

      is ContentImageTitleCaptionAltViewHolder -> {
        val item = getItem(position) as ContentItem
        holder.item = item
      }

      is ContentImageTitleCaptionViewHolder -> {
        val item = getItem(position) as ContentItem
        holder.item = item
      }

      is ContentTextViewHolder -> {
        val item = getItem(position) as ContentItem
        holder.item = item
      }

      is GalleryViewHolder -> {
        // GalleryItem
        val item = getItem(position) as ImagesItem
        holder.item = item
      }

      is VideoItemViewHolder -> {
        // VideoItem
        val item = getItem(position) as VideoItem
        holder.item = item
      }

      is SocialViewHolder -> {
        // SocialItem
        val item = getItem(position) as SocialItem
        holder.item = item
      }

      is HybridViewHolder -> {
        // HybridItem
        val item = getItem(position) as HybridItem
        holder.item = item
        holder.eventListener = onHybridEvent
      }

      is HybridDetailViewHolder -> {
        val item = getItem(position) as HybridDetailItem
        holder.item = item
      }

      is MgpViewHolder -> {
        // The click callback is always set. Mgp data is bound only once setMgp or a payload has
        // supplied it.
        holder.onMgpClickListener = onMgpEvent
        mgp?.let(holder::bindMgp)
      }

      is PollViewHolder -> {
        holder.onLogin = onLogin
      }

      is OfferViewHolder -> {
        holder.onLogin = onLogin
        holder.onOfferSubscribe = onOfferSubscribe
        holder.onActionLinkClick = onWebLinkClick
        // The callbacks are wired first, then the cached offer is applied if one has arrived.
        offer?.let(holder::setOffer)
      }

      is LoaderViewHolder -> {
        holder.showLoader()
      }

      is ActionViewHolder -> {
        holder.clickListener = onRetryFooterClick
      }
    }
  }

  // Only the first payload is looked at. An mgp or offer payload updates the cache and binds the
  // holder if it has the matching type.
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    val payload = payloads.firstOrNull()
    when (payload) {
      is MgpData -> {
        mgp = payload
        (holder as? MgpViewHolder)?.bindMgp(payload)
      }

      is OfferData -> {
        offer = payload
        (holder as? OfferViewHolder)?.setOffer(payload)
      }
    }
    // The base implementation passes on to the two-argument bind, so a full bind still follows
    // every payload bind and reapplies the listeners and the cached data.
    super.onBindViewHolder(holder, position, payloads)
  }

  // The view type comes from getItemViewType, so every constant it returns needs a case here or it
  // falls to else.
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      VIEW_TYPE_TEXT_ONLY -> ContentTextViewHolder(parent.inflate2(R.layout.timeline_item_news_full))
      VIEW_TYPE_IMAGE_ONLY -> ContentImageViewHolder(parent.inflate2(R.layout.timeline_item_news_image_only))
      VIEW_TYPE_IMAGE_TITLE_CAPTION_ALT -> ContentImageTitleCaptionAltViewHolder(
        parent.inflate2(R.layout.timeline_item_news_title_on_image)
      )

      VIEW_TYPE_IMAGE_TITLE_CAPTION -> ContentImageTitleCaptionViewHolder(parent.inflate2(R.layout.timeline_item_news_title_below_image))
      VIEW_TYPE_VIDEO -> VideoItemViewHolder(parent.inflate2(R.layout.timeline_item_video))
      VIEW_TYPE_IMAGES -> GalleryViewHolder(parent.inflate2(R.layout.timeline_item_gallery))
      VIEW_TYPE_SOCIAL -> SocialViewHolder(parent.inflate2(R.layout.timeline_item_social))
      VIEW_TYPE_HYBRID -> HybridViewHolder(parent.inflate2(R.layout.timeline_item_hybrid))
      VIEW_TYPE_HYBRID_DETAIL -> HybridDetailViewHolder(parent.inflate2(R.layout.timeline_item_hybrid_detail))
      VIEW_TYPE_MGP -> MgpViewHolder(parent.inflate2(R.layout.timeline_item_mgp))
      VIEW_TYPE_OFFER -> OfferViewHolder(parent.inflate2(R.layout.timeline_item_offer))
      VIEW_TYPE_FOOTER_LAODING -> LoaderViewHolder(parent.inflate2(R.layout.timeline_item_loading_footer))
      VIEW_TYPE_FOOTER_ERROR -> ActionViewHolder(parent.inflate2(R.layout.timeline_item_error_footer))
      VIEW_TYPE_POLL -> PollViewHolder(parent.inflate2(R.layout.timeline_item_poll))
      else -> object : RecyclerView.ViewHolder(parent.inflate2(R.layout.timeline_unsupported_item)) {}
    }
  }

  // The footer types and the placeholder type are kept apart from the item types 0–11, so no item
  // type clashes with them.
  companion object {
    private const val VIEW_TYPE_IMAGE_ONLY = 0
    private const val VIEW_TYPE_IMAGE_TITLE_CAPTION_ALT = 1
    private const val VIEW_TYPE_IMAGE_TITLE_CAPTION = 2
    private const val VIEW_TYPE_TEXT_ONLY = 3
    private const val VIEW_TYPE_SOCIAL = 4
    private const val VIEW_TYPE_HYBRID = 5
    private const val VIEW_TYPE_HYBRID_DETAIL = 6
    private const val VIEW_TYPE_IMAGES = 7
    private const val VIEW_TYPE_VIDEO = 8
    private const val VIEW_TYPE_MGP = 9
    private const val VIEW_TYPE_OFFER = 10
    private const val VIEW_TYPE_POLL = 11
    private const val VIEW_TYPE_FOOTER_LAODING = 100
    private const val VIEW_TYPE_FOOTER_ERROR = 101
    private const val VIEW_TYPE_PLACEHOLDER = 1000

    private val diffCallback = object : DiffUtil.ItemCallback<TimelineItem>() {
      // ErrorItem rows count as unchanged whenever the new item is any ErrorItem. Their offer
      // content reaches them through setOffer payloads, not through diffing.
      override fun areContentsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean = when (oldItem) {
        is ContentItem -> oldItem == newItem as? ContentItem
        is VideoItem -> oldItem == newItem as? VideoItem
        is LoadingItem -> oldItem == newItem as? LoadingItem
        is ImagesItem -> oldItem == newItem as? ImagesItem
        is SocialItem -> oldItem == newItem as? SocialItem
        is HybridItem -> oldItem == newItem as? HybridItem
        is ErrorItem -> newItem is ErrorItem
        is EmptyItem -> oldItem == newItem as? EmptyItem
        is HybridDetailItem -> oldItem == newItem as? HybridDetailItem
        is PlaceholderItem -> oldItem == newItem as? PlaceholderItem
      }

      override fun areItemsTheSame(oldItem: TimelineItem, newItem: TimelineItem): Boolean {
        // Items are matched by itemId alone, so two items with the same itemId count as the same
        // item and are only compared for content.
        return oldItem.itemId == newItem.itemId
      }

    }
  }
}
