/*
 * Each entry ties one page's title, description and image resources together, so a new page needs
 * one entry carrying all three.
 */
package app.onboarding

import nl.teltetro.app.R

/**
 * The onboarding pages, shown in declaration order.
 */
enum class OnboardingCard(val titleRes: Int, val descriptionRes: Int, val imageRes: Int) {
    LISTEN(R.string.onboarding_listen_title, R.string.onboarding_listen_description, R.drawable.icon_radio),
    MESSAGES(R.string.onboarding_messages_title, R.string.onboarding_messages_description, R.drawable.onboarding_messages),
    MY_Q(R.string.onboarding_my_q_title, R.string.onboarding_my_q_description, R.drawable.icon_avatar)
}
