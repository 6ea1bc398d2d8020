/*
 * Produces a CouponViewModel for Koin, filling its three constructor arguments from the scope and
 * leaving definition parameters unused.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CouponViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.CouponViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.CouponViewModel {
        // Every argument is resolved by the type of its constructor parameter, and any type
        // without a binding throws.
        return cyvirel.executive.fragments.viewmodel.CouponViewModel(scope.get(),scope.get(),scope.get())
    }

}
