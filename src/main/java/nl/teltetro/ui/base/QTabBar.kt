package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.tabbar.TabBarItem
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The main tab bar. Its tabs are the app's tab order (the Koin Array<TabBarItem>); the dynamic
 * placeholder in it takes the first web tab of the stored menu (TabBarItemStore) and is left out
 * when the menu has none. The Home tab can carry a badge text.
 */
class QTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), KoinComponent {

    interface OnTabBarItemSelectedListener {
        fun onTabSelected(index: Int, tab: TabBarItem)
        fun onTabReselected(index: Int, tab: TabBarItem)
    }

    private val tabOrder: Array<TabBarItem> by inject()
    private val tabBarStore: TabBarItemStore by inject()

    private val items: List<TabBarItem>
    private val tabViews = mutableListOf<View>()
    private var badgeView: TextView? = null
    private var listener: OnTabBarItemSelectedListener? = null
    private var selectedIndex = 0

    private val activeColor by lazy { ContextCompat.getColor(context, R.color.qRed) }
    private val normalColor by lazy { ContextCompat.getColor(context, R.color.qGrey) }

    val itemCount: Int
        get() = items.size

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.qWhite)
        // The stored menu is read once here: the number of tabs must be known when the activity
        // sets up one fragment stack per tab. The splash screen has stored it before.
        val dynamic = storedDynamicItem()
        items = tabOrder.mapNotNull { item -> if (item is TabBarItem.TabBarItemDynamic) dynamic else item }
        items.forEachIndexed { index, item -> addTab(index, item) }
        updateSelection()
    }

    // Read from the store on an io thread: Room doesn't query on the main thread, which is the one waiting here.
    private fun storedDynamicItem(): TabBarItem.TabBarItemDynamic? =
        tabBarStore.observeItems().subscribeOn(Schedulers.io()).blockingFirst()
            .firstOrNull()
            ?.let { TabBarItem.TabBarItemDynamic(iconUrl = it.icon, title = it.name, redirectUrl = it.url) }

    private fun addTab(index: Int, item: TabBarItem) {
        val tab = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setOnClickListener { onTabClicked(index) }
        }
        val iconFrame = FrameLayout(context)
        val icon = ImageView(context)
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        iconFrame.addView(icon, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER))
        when {
            item.iconResId != null -> icon.setImageResource(item.iconResId)
            item is TabBarItem.TabBarItemDynamic && !item.iconUrl.isNullOrEmpty() -> Picasso.get().load(item.iconUrl).into(icon)
        }
        if (item is TabBarItem.TabBarItemHome) {
            badgeView = TextView(context).apply {
                setBackgroundResource(R.color.qRed)
                setTextColor(ContextCompat.getColor(context, R.color.qWhite))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                visibility = View.GONE
            }
            iconFrame.addView(badgeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        tab.addView(iconFrame)
        val title = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            text = item.titleResId?.let { context.getString(it) } ?: (item as? TabBarItem.TabBarItemDynamic)?.title ?: ""
        }
        tab.addView(title)
        tabViews.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    private fun onTabClicked(index: Int) {
        if (index == selectedIndex) {
            listener?.onTabReselected(index, items[index])
        } else {
            selectedIndex = index
            updateSelection()
            listener?.onTabSelected(index, items[index])
        }
    }

    private fun updateSelection() {
        tabViews.forEachIndexed { index, view ->
            view.isSelected = index == selectedIndex
            ((view as LinearLayout).getChildAt(1) as TextView).setTextColor(if (index == selectedIndex) activeColor else normalColor)
        }
    }

    fun setOnTabBarItemSelectedListener(listener: OnTabBarItemSelectedListener?) {
        this.listener = listener
    }

    fun getTabBarItemAt(index: Int): TabBarItem = items[index]

    /**
     * Selects the tab that shows [item] (a dynamic item matches the dynamic tab). With [notify] the
     * listener hears of a change of tab as a tap would tell it; an item without a tab is ignored.
     */
    fun setSelectedItem(item: TabBarItem, notify: Boolean) {
        val index = items.indexOfFirst { it == item || (item is TabBarItem.TabBarItemDynamic && it is TabBarItem.TabBarItemDynamic) }
        if (index == -1) return
        // The tab already shown stays as it is: the app's own selections don't reset a tab (that
        // is a person's reselect); a deep link into Home arrives before Home's screen exists.
        if (notify && index != selectedIndex) {
            onTabClicked(index)
        } else {
            selectedIndex = index
            updateSelection()
        }
    }

    /**
     * Shows [text] as the Home tab's badge; null or empty hides it.
     */
    fun refreshBadge(text: String?) {
        badgeView?.apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun hasBadgeText(): Boolean = !badgeView?.text.isNullOrEmpty()
}
