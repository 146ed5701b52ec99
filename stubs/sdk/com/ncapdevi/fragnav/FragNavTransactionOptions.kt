// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav 3.x), because that
// library is not served here: the animations and state-loss flag of one navigation step.
package com.ncapdevi.fragnav

import androidx.annotation.AnimRes

class FragNavTransactionOptions private constructor(builder: Builder) {
    val enterAnimation: Int = builder.enterAnimation
    val exitAnimation: Int = builder.exitAnimation
    val popEnterAnimation: Int = builder.popEnterAnimation
    val popExitAnimation: Int = builder.popExitAnimation
    val allowStateLoss: Boolean = builder.allowStateLoss

    /**
     * The builder keeps only the four animations and the state-loss flag, while FragNav's builder
     * also takes a transition and shared elements, which this stub cannot set.
     */
    class Builder {
        internal var enterAnimation = 0
        internal var exitAnimation = 0
        internal var popEnterAnimation = 0
        internal var popExitAnimation = 0
        internal var allowStateLoss = false

        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int, @AnimRes popEnter: Int, @AnimRes popExit: Int): Builder = apply {
            enterAnimation = enter
            exitAnimation = exit
            popEnterAnimation = popEnter
            popExitAnimation = popExit
        }

        fun allowStateLoss(allow: Boolean): Builder = apply { allowStateLoss = allow }

        fun build(): FragNavTransactionOptions = FragNavTransactionOptions(this)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
