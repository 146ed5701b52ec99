/*
 * Groups bounds, transform and image-matrix changes into one transition whose parts run at the
 * same time rather than one after another.
 */
package trackdetail

import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet

class RatingTransitions : TransitionSet() {
    init {
        setOrdering(
            ORDERING_TOGETHER
        )
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
        addTransition(ChangeImageTransform())
    }
}
