/*
 * Shows onboarding cards in a swipeable pager with a page indicator, and swaps the bottom buttons
 * between two constraint sets when the last card is reached. The view model feeds cards through
 * LiveData into the inner adapter and records completion when the app or skip button is pressed.
 * The mode from the arguments sets the skip label and where to go afterwards.
 */
package nl.teltetro.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.onboarding.OnboardingCard
import com.rd.PageIndicatorView
import kotlin.LazyThreadSafetyMode.NONE
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Onboarding screen
 */
class OnboardingFragment : Fragment() {

    private val viewModel by viewModel<OnboardingViewModel>()
    private val analytics: AnalyticsTracker by inject()

    private val defaultConstraints by lazy(NONE) { ConstraintSet() }
    /**
     * Built lazily from defaultConstraints on first use, which happens only from the page
     * listener, so the default set has already been cloned by then.
     */
    private val singleButtonConstraints by lazy(NONE) {
        ConstraintSet().apply {
            clone(defaultConstraints)
            setVisibility(R.id.appButton, ConstraintSet.VISIBLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Capture the layout's initial constraints so they can be restored later
        defaultConstraints.clone(requireView().findViewById<ConstraintLayout>(R.id.onboardingLayout))

        val adapter = CardPagerAdapter()
        requireView().findViewById<ViewPager>(R.id.onboardingPager).adapter = adapter
        requireView().findViewById<PageIndicatorView>(R.id.onboardingPageIndicator).setViewPager(requireView().findViewById(R.id.onboardingPager))
        // With 3 cards, selecting position 2 shows the single button; moving back to 0 or 1
        // restores the default layout.
        requireView().findViewById<ViewPager>(R.id.onboardingPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                applySingleButtonMode(position == adapter.count - 1)
            }
        })

        // Falls back to FIRST_TIME_USE when the fragment was created without arguments.
        val mode: OnboardingMode = arguments?.getParcelable(ARG_MODE) ?: OnboardingMode.FIRST_TIME_USE

        // Shared by the app and skip buttons: records completion first, then lets the mode start
        // the next screen or finish the activity.
        val onNextClick: (View) -> Unit = { _ ->
            viewModel.completeOnboarding()
            mode.navigateAfterOnboarding(requireActivity())
        }

        requireView().findViewById<Button>(R.id.appButton).setOnClickListener(onNextClick)
        requireView().findViewById<Button>(R.id.skipButton).setOnClickListener(onNextClick)
        requireView().findViewById<Button>(R.id.skipButton).setText(mode.labelRes)
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            // Advances one page, e.g. from 0 to 1 with 3 cards.
            requireView().findViewById<ViewPager>(R.id.onboardingPager).currentItem = minOf(requireView().findViewById<ViewPager>(R.id.onboardingPager).currentItem + 1, adapter.count)
        }

        // Observing with the view lifecycle stops updates once the view is destroyed.
        viewModel.cards.observe(viewLifecycleOwner, Observer(adapter::setCards))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged on every view creation, including after returning from the back stack.
        analytics.logScreen("onboarding")
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    private fun applySingleButtonMode(showSingleButton: Boolean) {
        // Visibility of the app button serves as the current mode, so repeated selections on the
        // same side skip the transition.
        if (showSingleButton == (requireView().findViewById<Button>(R.id.appButton).visibility == View.VISIBLE)) {
            // Already in correct mode
            return
        }

        // Must run before applyTo so the constraint change is animated.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.onboardingLayout))
        (if (showSingleButton) singleButtonConstraints else defaultConstraints).apply {
            applyTo(requireView().findViewById(R.id.onboardingLayout))
        }
    }

    private inner class CardPagerAdapter : PagerAdapter() {

        private var cards: Array<OnboardingCard> = emptyArray()

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int = cards.size

        /**
         * Page keys returned by instantiateItem are views, so they reach the else branch and get
         * POSITION_NONE, which makes notifyDataSetChanged rebuild every page.
         */
        override fun getItemPosition(obj: Any): Int =
            when (obj) {
                is OnboardingCard ->
                    cards.indexOf(obj).takeIf { it != -1 } ?: POSITION_NONE
                else -> POSITION_NONE
            }

        /**
         * Inflates and binds one card, attaches it to the pager and returns the view itself as the
         * page key that isViewFromObject and destroyItem expect.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val card = cards[position]
            val view = LayoutInflater.from(container.context).inflate(R.layout.onboarding_card_item, container, false)

            view.findViewById<TextView>(R.id.cardTitle).setText(card.titleRes)
            view.findViewById<TextView>(R.id.cardDescription).setText(card.descriptionRes)
            view.findViewById<ImageView>(R.id.cardImage).setImageResource(card.imageRes)

            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        fun setCards(value: Array<OnboardingCard>) {
            cards = value
            notifyDataSetChanged()
        }

    }

    companion object {

        /**
         * Mode goes into the arguments bundle, where onViewCreated reads it back under ARG_MODE.
         */
        fun newInstance(mode: OnboardingMode = OnboardingMode.FIRST_TIME_USE): OnboardingFragment {
            return OnboardingFragment().apply {
                arguments = bundleOf(ARG_MODE to mode)
            }
        }

        private const val ARG_MODE = "extra_mode"
    }
}
