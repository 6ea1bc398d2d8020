/*
 * Resolves a CommonFilterViewModel through Koin's getViewModel for the given lifecycle owner. It
 * is written as a no-argument function, so it can be handed to anything that expects a Function0,
 * such as a lazy delegate.
 */
package cyvirel.executive.fragments.views.filter

import androidx.lifecycle.LifecycleOwner

import cyvirel.executive.fragments.viewmodel.CommonFilterViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CommonFilterViewModelInvoker(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : Function0<CommonFilterViewModel> {

    /**
     * Each call passes the stored qualifier and parameter definition to Koin as they are,
     * including nulls.
     */
    override fun invoke(): CommonFilterViewModel {
        return owner.getViewModel(
            CommonFilterViewModel::class,
            qualifier,
            function
        )
    }
}
