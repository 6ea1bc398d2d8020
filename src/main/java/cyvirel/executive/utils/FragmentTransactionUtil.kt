/*
 * Commits add and replace fragment transactions on a FragmentManager straight away, without the
 * queue in FragmentTransactionCapture. The activity-level helpers hide the keyboard, then use the
 * activity's supportFragmentManager. The manager-level overloads return quietly on null arguments
 * and otherwise go to the private add or replace, which builds one transaction, puts it on the
 * back stack if asked and commits it. The container defaults to R.id.fragment_container.
 */
package cyvirel.executive.utils

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment

/** Singleton object for performing fragment transactions. */
object FragmentTransactionUtil {
    fun addFragmentUtil(
        activity: FragmentActivity?,
        fragment: BaseFragment?,
        addToBackStack: Boolean = true,
        target: Int = R.id.fragment_container
    ) {
        // This runs before the null check, so the keyboard is hidden even when no transaction is
        // made.
        CommonUtils.hideKeyboard(activity as Activity?)
        if (activity != null && fragment != null) {
            addFragment(activity.supportFragmentManager, fragment, addToBackStack, target)
        }
    }

    fun replaceFragmentUtil(
        activity: FragmentActivity?,
        fragment: BaseFragment?,
        addToBackStack: Boolean = true,
        target: Int = R.id.fragment_container
    ) {
        CommonUtils.hideKeyboard(activity as Activity?)
        if (activity != null && fragment != null) {
            replaceFragment(activity.supportFragmentManager, fragment, addToBackStack, target)
        }
    }

    fun addFragment(
        manager: FragmentManager?,
        fragment: BaseFragment?,
        addToBackStack: Boolean,
        target: Int = R.id.fragment_container
    ) {
        if (manager != null && fragment != null) {
            add(manager, target, fragment, -1, -1, -1, -1, addToBackStack)
        }
    }

    fun replaceFragment(
        manager: FragmentManager?,
        fragment: BaseFragment?,
        addToBackStack: Boolean,
        target: Int = R.id.fragment_container
    ) {
        if (manager != null && fragment != null) {
            replace(manager, target, fragment, -1, -1, -1, -1, addToBackStack)
        }
    }

    private fun add(
        fragmentManager: FragmentManager,
        targetId: Int,
        fragment: BaseFragment?,
        enter: Int,
        exit: Int,
        popEnter: Int,
        popExit: Int,
        addToBackStack: Boolean
    ) {
        if (fragment != null) {
            val transaction = fragmentManager.beginTransaction()
            // Added without a tag, unlike in FragmentTransactionCapture, so findFragmentByTag with
            // the class name will not find it; only the back-stack entry gets the class name.
            transaction.add(targetId, fragment)
            if (addToBackStack) {
                transaction.addToBackStack(fragment.javaClass.name)
            }
            // Nothing catches the IllegalStateException that commit throws once the activity's
            // state is saved, so it reaches the caller.
            transaction.commit()
        }
    }

    private fun replace(
        fragmentManager: FragmentManager,
        targetId: Int,
        fragment: BaseFragment?,
        enter: Int,
        exit: Int,
        popEnter: Int,
        popExit: Int,
        addToBackStack: Boolean
    ) {
        if (fragment != null) {
            val transaction = fragmentManager.beginTransaction()
            // Removes whatever fragments are in targetId before adding this one.
            transaction.replace(targetId, fragment)
            if (addToBackStack) {
                transaction.addToBackStack(fragment.javaClass.name)
            }
            transaction.commit()
        }
    }

    /**
     * A Kotlin call with three arguments resolves to this overload rather than the one with a
     * default, and this one forwards to it with the standard container.
     */
    fun addFragment(manager: FragmentManager?, fragment: BaseFragment?, addToBackStack: Boolean) {
        addFragment(manager, fragment, addToBackStack, R.id.fragment_container)
    }

    fun replaceFragment(manager: FragmentManager?, fragment: BaseFragment?, addToBackStack: Boolean) {
        replaceFragment(manager, fragment, addToBackStack, R.id.fragment_container)
    }
}
