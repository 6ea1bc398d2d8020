/*
 * Koin module body that App passes as module(moduleDeclaration = ViewModelModules). Invoking it
 * adds one view model definition per screen to the module it is given. Each definition object is a
 * function that Koin calls at resolution time to build the view model from the dependencies it
 * fetches out of the scope. View models built after a Koin start therefore get that start's
 * repositories.
 */
package cyvirel.executive.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Registers every view model definition of this folder as a Koin view model, so `by viewModel()`,
 * `sharedViewModel()` and `getViewModel()` build each one from its definition object.
 */
internal object ViewModelModules : Function1<Module, Unit> {
    /**
     * Each viewModel call registers the definition under the view model type it returns. Two
     * definitions producing the same class would clash in this one module, so keep exactly one
     * line per view model.
     */
    override fun invoke(module: Module) {
        // After reStartModule these definitions are registered again: view models created later
        // receive repositories built from the new login, while one already held by a screen keeps
        // the instances it was built with.
        module.viewModel(definition = BaseViewModelDefinition)
        module.viewModel(definition = BrandSelectViewModelDefinition)
        module.viewModel(definition = BrokerListViewModelDefinition)
        module.viewModel(definition = BusinessOrderSearchViewModelDefinition)
        module.viewModel(definition = CarSpectViewModelDefinition)
        module.viewModel(definition = ChatEscalationViewModelDefinition)
        module.viewModel(definition = CommonFilterViewModelDefinition)
        module.viewModel(definition = CouponViewModelDefinition)
        module.viewModel(definition = CreateLeadViewModelDefinition)
        module.viewModel(definition = CreateOrderViewModelDefinition)
        module.viewModel(definition = CyvirelAddressListViewModelDefinition)
        module.viewModel(definition = DelayReasonViewModelDefinition)
        module.viewModel(definition = EscalationViewModelDefinition)
        module.viewModel(definition = FileFragmentViewModelDefinition)
        module.viewModel(definition = HealthCardViewModelDefinition)
        module.viewModel(definition = HomeViewModelDefinition)
        module.viewModel(definition = IncentiveMetricsViewModelDefinition)
        module.viewModel(definition = InsuranceCompanyListViewModelDefinition)
        module.viewModel(definition = InsuranceViewModelDefinition)
        module.viewModel(definition = InventoryViewModelDefinition)
        module.viewModel(definition = LeadListViewModelDefinition)
        module.viewModel(definition = LeadOrderSearchViewModelDefinition)
        module.viewModel(definition = LeadViewModelDefinition)
        module.viewModel(definition = LoginViewModelDefinition)
        module.viewModel(definition = MoreCarInfoViewModelDefinition)
        module.viewModel(definition = OrderViewModelDefinition)
        module.viewModel(definition = QrCodeeViewModelDefinition)
        module.viewModel(definition = RegistrationNoFilterViewModelDefinition)
        module.viewModel(definition = RoasterManagementViewModelDefinition)
        module.viewModel(definition = SaveOrderViewModelDefinition)
        module.viewModel(definition = SelfieViewModelDefinition)
        module.viewModel(definition = SourceSelectViewModelDefinition)
        module.viewModel(definition = UserDetailsViewModelDefinition)
        module.viewModel(definition = WarrantyViewModelDefinition)
        // From here on the entries are named ...Factory rather than ...Definition but are
        // registered the same way; Koin only needs each to be a definition function that returns
        // the view model.
        module.viewModel(definition = DashboardViewModelFactory)
        // This factory resolves the App instance that App registers as a single in its first
        // module, so that module must stay in the same Koin start as this one.
        module.viewModel(definition = EstimateCalculatorViewModelFactory)
        module.viewModel(definition = FilterViewModelFactory)
        module.viewModel(definition = FleetFilterViewModelFactory)
        module.viewModel(definition = GarageListViewModelFactory)
        module.viewModel(definition = LeadStatusViewModelFactory)
        module.viewModel(definition = NewDashBoardViewModelFactory)
        module.viewModel(definition = NotificationViewModelFactory)
        module.viewModel(definition = NpsViewModelFactory)
        module.viewModel(definition = PotentialEscalationViewModelFactory)
        module.viewModel(definition = SignUpViewModelFactory)
        module.viewModel(definition = UserListViewModelFactory)
    }
}
