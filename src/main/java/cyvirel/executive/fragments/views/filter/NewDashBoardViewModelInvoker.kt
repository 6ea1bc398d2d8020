/*
 * Resolves a NewDashBoardViewModel through Koin's getViewModel for the given lifecycle owner. It
 * is written as a no-argument function, so it can be passed wherever a Function0 producer is
 * expected, for example to defer lookup.
 */
package cyvirel.executive.fragments.views.filter

import androidx.lifecycle.LifecycleOwner

import cyvirel.executive.fragments.viewmodel.NewDashBoardViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class NewDashBoardViewModelInvoker(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<NewDashBoardViewModel> {

    /**
     * Each call forwards the stored qualifier and parameter definition unchanged, including nulls.
     */
    override fun invoke(): NewDashBoardViewModel {
        return owner.getViewModel(
            NewDashBoardViewModel::class,
            qualifier,
            function
        )
    }
}
