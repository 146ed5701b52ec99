/*
 * Hosts the onboarding fragment in NTH_TIME_USE mode, so that completing or closing onboarding
 * only finishes this activity.
 */
package nl.teltetro.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nl.teltetro.app.R

class OnboardingActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, OnboardingActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.onboardingContainer, OnboardingFragment.newInstance(OnboardingMode.NTH_TIME_USE))
                .commit()
        }
    }

}
