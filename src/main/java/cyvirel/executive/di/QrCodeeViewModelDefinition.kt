/*
 * Supplies Koin with a QrCodeeViewModel built from three dependencies that are resolved out of the
 * supplied scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.views.QrCodeScanner.QrCodeeViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object QrCodeeViewModelDefinition : Function2<Scope, DefinitionParameters, QrCodeeViewModel> {
    /**
     * Argument order follows the constructor, and each scope.get() infers its type from it.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): QrCodeeViewModel =
        QrCodeeViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
