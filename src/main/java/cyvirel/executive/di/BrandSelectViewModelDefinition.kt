/*
 * Builds a BrandSelectViewModel for Koin by resolving each of its four constructor arguments from
 * the given scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.BrandSelectViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BrandSelectViewModelDefinition :Function2<Scope, DefinitionParameters, BrandSelectViewModel>{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BrandSelectViewModel {
        // The passed definition parameters are not read.
        return BrandSelectViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }
}
