// Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav 3.x), because that library is
// not served here: one fragment stack per tab in one container. The current tab's top fragment is
// shown, every other fragment is detached; the stacks and the current tab are kept in the saved
// state through the fragments' tags.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Keeps a list of fragment tags per tab and drives one container through the FragmentManager:
 * switching tabs detaches the shown fragment and attaches the target tab's top one, adding its
 * root from the listener when that tab is empty, while push and pop add or remove tags on the
 * current stack. Tags count up over the controller's life, and onSaveInstanceState with initialize
 * carries the stacks, current tab and counter across recreation, dropping tags the manager no
 * longer holds.
 */
class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    enum class TransactionType { PUSH, POP, REPLACE }

    var rootFragmentListener: RootFragmentListener? = null
    var transactionListener: TransactionListener? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null

    /** Fragment tags per tab, root first. */
    private val stacks = mutableListOf<MutableList<String>>()
    private var tagCount = 0

    var currentStackIndex: Int = 0
        private set

    val currentFrag: Fragment?
        get() = stacks.getOrNull(currentStackIndex)?.lastOrNull()?.let { fragmentManager.findFragmentByTag(it) }

    val isRootFragment: Boolean
        get() = (stacks.getOrNull(currentStackIndex)?.size ?: 0) <= 1

    fun initialize(index: Int = 0, savedInstanceState: Bundle? = null) {
        val count = rootFragmentListener?.numberOfRootFragments ?: throw IllegalStateException("A root fragment listener is needed")
        stacks.clear()
        repeat(count) { stacks.add(mutableListOf()) }
        currentStackIndex = index
        val saved = savedInstanceState?.getBundle(STATE_KEY)
        if (saved != null) {
            currentStackIndex = saved.getInt("index", index).coerceIn(0, (count - 1).coerceAtLeast(0))
            tagCount = saved.getInt("tagCount", 0)
            for (i in 0 until count) {
                saved.getStringArrayList("stack$i")?.filter { fragmentManager.findFragmentByTag(it) != null }?.let { stacks[i].addAll(it) }
            }
        }
        if (count == 0) return
        val transaction = fragmentManager.beginTransaction()
        if (stacks[currentStackIndex].isEmpty()) {
            addRoot(transaction, currentStackIndex)
        } else {
            fragmentManager.findFragmentByTag(stacks[currentStackIndex].last())?.let { transaction.attach(it) }
        }
        transaction.commitNow()
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
    }

    fun executePendingTransactions() {
        fragmentManager.executePendingTransactions()
    }

    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        // An index outside the tabs returns quietly in this stub, while FragNav's switchTab throws
        // IndexOutOfBoundsException for a tab that was never set up.
        if (index == currentStackIndex || index !in stacks.indices) return
        val transaction = begin(transactionOptions, false)
        currentFrag?.let { transaction.detach(it) }
        currentStackIndex = index
        if (stacks[index].isEmpty()) {
            addRoot(transaction, index)
        } else {
            fragmentManager.findFragmentByTag(stacks[index].last())?.let { transaction.attach(it) }
        }
        commit(transaction, transactionOptions)
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
    }

    fun pushFragment(fragment: Fragment?, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        if (fragment == null || stacks.isEmpty()) return
        val transaction = begin(transactionOptions, false)
        currentFrag?.let { transaction.detach(it) }
        val tag = nextTag()
        transaction.add(containerId, fragment, tag)
        stacks[currentStackIndex].add(tag)
        commit(transaction, transactionOptions)
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    fun popFragment(transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions): Boolean = popFragments(1, transactionOptions)

    fun clearStack(transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        popFragments((stacks.getOrNull(currentStackIndex)?.size ?: 1) - 1, transactionOptions)
    }

    private fun popFragments(count: Int, transactionOptions: FragNavTransactionOptions?): Boolean {
        val stack = stacks.getOrNull(currentStackIndex) ?: return false
        if (count <= 0 || stack.size <= 1) return false
        val transaction = begin(transactionOptions, true)
        repeat(count.coerceAtMost(stack.size - 1)) {
            fragmentManager.findFragmentByTag(stack.removeAt(stack.size - 1))?.let { transaction.remove(it) }
        }
        fragmentManager.findFragmentByTag(stack.last())?.let { transaction.attach(it) }
        commit(transaction, transactionOptions)
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.POP)
        return true
    }

    fun onSaveInstanceState(outState: Bundle?) {
        if (outState == null) return
        val state = Bundle()
        state.putInt("index", currentStackIndex)
        state.putInt("tagCount", tagCount)
        stacks.forEachIndexed { i, stack -> state.putStringArrayList("stack$i", ArrayList(stack)) }
        outState.putBundle(STATE_KEY, state)
    }

    private fun addRoot(transaction: FragmentTransaction, index: Int) {
        val fragment = rootFragmentListener?.getRootFragment(index) ?: return
        val tag = nextTag()
        transaction.add(containerId, fragment, tag)
        stacks[index].add(tag)
    }

    private fun nextTag(): String = "fragnav_${tagCount++}"

    private fun begin(options: FragNavTransactionOptions?, isPop: Boolean): FragmentTransaction {
        val transaction = fragmentManager.beginTransaction()
        if (options != null) {
            if (isPop) {
                transaction.setCustomAnimations(options.popEnterAnimation, options.popExitAnimation)
            } else {
                transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation)
            }
        }
        return transaction
    }

    private fun commit(transaction: FragmentTransaction, options: FragNavTransactionOptions?) {
        if (options?.allowStateLoss == true) transaction.commitAllowingStateLoss() else transaction.commit()
        fragmentManager.executePendingTransactions()
    }

    companion object {
        private const val STATE_KEY = "com.ncapdevi.fragnav.FragNavController"
    }
}
