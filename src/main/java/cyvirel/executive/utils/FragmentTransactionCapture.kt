/*
 * Decides whether fragment operations run now or later, based on one flag shared by the whole
 * process. While the flag is true, which is its starting value, each add, replace, pop, remove and
 * dialog request is wrapped in a Runnable and added to one list. While the flag is false, the
 * request runs at once. executePendingEvents runs the list in the order requests arrived, but only
 * after setSaveState(false) has been called; called while the flag is true it does nothing.
 */
package cyvirel.executive.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment

object FragmentTransactionCapture {

    /**
     * Runnables waiting for the flag to turn false, kept in call order and taken out first-in
     * first-out by executePendingEvents.
     */
    private val capturedEvent = ArrayList<Runnable>()
    /**
     * Starts true, so every request made before the first setSaveState(false) is queued rather
     * than run.
     */
    private var mStateSave = true

    /**
     * Setting false does not flush the queue by itself; executePendingEvents must still be called
     * to run what was captured.
     */
    fun setSaveState(saveState: Boolean) {
        mStateSave = saveState
    }

    fun add(
        fragmentManager: FragmentManager,
        targetId: Int,
        fragment: BaseFragment,
        enter: Int,
        exit: Int,
        popEnter: Int,
        popExit: Int,
        isAddToBackStack: Boolean,
    ) {
        executeAction(Runnable {
            val transaction = fragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            // Only when all four values are -1 are the default animations used; any other mix
            // passes through unchanged, so (-1, -1, -1, 0) takes the else branch.
            if (enter == -1 && exit == -1 && popEnter == -1 && popExit == -1) {
                transaction.setCustomAnimations(
                    R.anim.f_enter,
                    R.anim.f_exit,
                    R.anim.f_pop_enter,
                    R.anim.f_pop_exit
                )
            } else {
                transaction.setCustomAnimations(enter, exit, popEnter, popExit)

            }
            try {
                // The tag is the class name, which is what removeFragmentByTag can look up; two
                // instances of one class share the same tag.
                transaction.add(targetId, fragment, fragment.javaClass.name)
                if (isAddToBackStack) {
                    transaction.addToBackStack(fragment.javaClass.name)
                }
                // If commit throws, for example after the host's state is saved, the exception is
                // only printed and the transaction is dropped.
                transaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    fun replace(
        fragmentManager: FragmentManager,
        targetId: Int,
        fragment: BaseFragment,
        enter: Int,
        exit: Int,
        popEnter: Int,
        popExit: Int,
        isAddToBackStack: Boolean,
    ) {
        executeAction(Runnable {
            val transaction = fragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            if (enter == -1 && exit == -1 && popEnter == -1 && popExit == -1) {
                transaction.setCustomAnimations(
                    R.anim.f_enter,
                    R.anim.f_exit,
                    R.anim.f_pop_enter,
                    R.anim.f_pop_exit
                )
            } else {
                transaction.setCustomAnimations(enter, exit, popEnter, popExit)
            }
            try {
                // Unlike add, this first removes the fragments already in the targetId container.
                transaction.replace(targetId, fragment, fragment.javaClass.name)
                if (isAddToBackStack) {
                    transaction.addToBackStack(fragment.javaClass.name)
                }
                transaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    fun popBackStackTo(
        manager: FragmentManager, entry: FragmentManager.BackStackEntry,
        flag: Int,
    ) {
        // The entry id is read when the runnable runs; with POP_BACK_STACK_INCLUSIVE the entry
        // itself is popped too, and with 0 it stays.
        executeAction(Runnable { manager.popBackStack(entry.id, flag) })
    }

    fun removeFragmentByTag(manager: FragmentManager, tag: String) {
        executeAction(Runnable {
            // The lookup happens when the runnable runs, not when it is requested, so it sees the
            // fragments present at that moment.
            val fragment = manager.findFragmentByTag(tag)
            if (fragment != null) {
                // This runs only while the flag is false, so the nested remove runs at once
                // instead of being queued again.
                remove(manager, fragment)
            }
        })
    }

    fun remove(manager: FragmentManager, fragment: Fragment) {
        executeAction(Runnable {
            try {
                // If commit throws IllegalStateException, the removal is retried with
                // commitAllowingStateLoss so that it still happens.
                manager.beginTransaction().remove(fragment).commit()
            } catch (e: IllegalStateException) {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        })
    }

    private fun executeAction(runnable: Runnable) {
        if (mStateSave) {
            capturedEvent.add(runnable)
        } else {
            runnable.run()
        }
    }

    fun executePendingEvents() {
        if (!mStateSave) {
            // Each runnable is taken off the list before it runs, so one that throws is not run a
            // second time and the rest stay queued.
            while (capturedEvent.size > 0) {
                capturedEvent.removeAt(0).run()
            }
        }
    }

    fun showDialog(
        fragment: DialogFragment,
        fragmentManager: FragmentManager,
        tag: String,
    ) {
        executeAction(Runnable {
            try {
                // show commits its own transaction; a failure is printed and the dialog is not
                // shown.
                fragment.show(fragmentManager, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }
}
