package trackdetail

import c.v.b0

class RatingTransitions : b0() {
    init {
        // Runs once per instance, before any caller can use it.
        x0(
            0
        )
        m0(c.v.d_2())
        m0(c.v.f_2())
        m0(c.v.e_2())
    }
}
