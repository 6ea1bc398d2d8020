/*
 * Declares eight Koin definitions, each binding one API interface type to the factory object that
 * creates it, all as unqualified singletons built on first lookup with overriding disabled. For
 * every type, invoke creates a BeanDefinition, attaches the factory and Kind, then passes it to
 * declareDefinition with Options. The repository factories in this package resolve these
 * interfaces through scope.get, so this module must be loaded before any of them is first
 * resolved. CyviRelApiFactory supplies the local interface from NetworkBuilder and the stored
 * AppStorePreferences.
 */
package cyvirel.executive.di

import cyvirel.executive.ApiLocalInterface
import cyvirel.executive.api.API
import cyvirel.executive.api.APIPhp
import cyvirel.executive.api.APIPython
import cyvirel.executive.api.ApiRegistrationRepoInterface
import cyvirel.executive.api.IGarageRepo
import cyvirel.executive.api.IndiaApiRepo
import cyvirel.executive.api.MalaysiaApiRepo
import cyvirel.executive.network.NetworkBuilder
import cyvirel.executiveutils.AppStorePreferences
import kotlin.Unit
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Registers every network API as a single definition.
object NetworkModules : Function1<Module, Unit> {
    /**
     * Each block keeps the same order: build the definition, set its factory and kind, then
     * declare it. A type left out here makes scope.get for it throw when a repository factory
     * first asks for it.
     */
    override fun invoke(module: Module) {
        val function = ApiFactory
        val kind = Kind.Single
        // Because createdAtStart is false, the instance is built on its first lookup rather than
        // at Koin startup, so a construction error surfaces only then.
        val createdAtStart = false
        // With allowOverride false, declaring a second definition for the same type and qualifier
        // is rejected instead of replacing this one.
        val allowOverride = false
        // The nulls leave the definition without a qualifier, so consumers resolve it by
        // API::class alone, as APIRepositoryFactory does.
        val definition = BeanDefinition<API>(null, null, API::class)
        definition.definition = function
        definition.kind = kind
        val options = Options(createdAtStart, allowOverride)
        module.declareDefinition(definition, options)
        
        val function1 = ApiPhpFactory
        val kind1 = Kind.Single
        val createdAtStart1 = false
        val allowOverride1 = false
        val definition1 = BeanDefinition<APIPhp>(null, null, APIPhp::class)
        definition1.definition = function1
        definition1.kind = kind1
        val options1 = Options(createdAtStart1, allowOverride1)
        module.declareDefinition(definition1, options1)
        
        // APIPythonOldRepositoryFactory resolves this binding by APIPython::class.
        val function2 = ApiPythonFactory
        val kind2 = Kind.Single
        val createdAtStart2 = false
        val allowOverride2 = false
        val definition2 = BeanDefinition<APIPython>(null, null, APIPython::class)
        definition2.definition = function2
        definition2.kind = kind2
        val options2 = Options(createdAtStart2, allowOverride2)
        module.declareDefinition(definition2, options2)
        
        // ApiRegistrationRepoFactory resolves this binding by ApiRegistrationRepoInterface::class.
        val function3 = ApiRegistrationRepoInterfaceFactory
        val kind3 = Kind.Single
        val createdAtStart3 = false
        val allowOverride3 = false
        val definition3 = BeanDefinition<ApiRegistrationRepoInterface>(null, null, ApiRegistrationRepoInterface::class)
        definition3.definition = function3
        definition3.kind = kind3
        val options3 = Options(createdAtStart3, allowOverride3)
        module.declareDefinition(definition3, options3)
        
        // The India and Malaysia bindings each feed their matching repo factory in the same way.
        val function4 = IndiaApiRepoFactory
        val kind4 = Kind.Single
        val createdAtStart4 = false
        val allowOverride4 = false
        val definition4 = BeanDefinition<IndiaApiRepo>(null, null, IndiaApiRepo::class)
        definition4.definition = function4
        definition4.kind = kind4
        val options4 = Options(createdAtStart4, allowOverride4)
        module.declareDefinition(definition4, options4)
        
        val function5 = MalaysiaApiRepoFactory
        val kind5 = Kind.Single
        val createdAtStart5 = false
        val allowOverride5 = false
        val definition5 = BeanDefinition<MalaysiaApiRepo>(null, null, MalaysiaApiRepo::class)
        definition5.definition = function5
        definition5.kind = kind5
        val options5 = Options(createdAtStart5, allowOverride5)
        module.declareDefinition(definition5, options5)

        val function6 = IGarageRepoFactory
        val kind6 = Kind.Single
        val createdAtStart6 = false
        val allowOverride6 = false
        val definition6 = BeanDefinition<IGarageRepo>(null, null, IGarageRepo::class)
        definition6.definition = function6
        definition6.kind = kind6
        val options6 = Options(createdAtStart6, allowOverride6)
        module.declareDefinition(definition6, options6)
        
        // ApiRepoLocalFactory reads this binding, so its single client is shared by every
        // ApiLocalHitApis created.
        val function7 = CyviRelApiFactory
        val kind7 = Kind.Single
        val createdAtStart7 = false
        val allowOverride7 = false
        val definition7 = BeanDefinition<ApiLocalInterface>(null, null, ApiLocalInterface::class)
        definition7.definition = function7
        definition7.kind = kind7
        val options7 = Options(createdAtStart7, allowOverride7)
        module.declareDefinition(definition7, options7)

    }

}

// Builds the local API client using the stored app preferences.
object CyviRelApiFactory : Function2<Scope, DefinitionParameters, ApiLocalInterface> {
    /**
     * NetworkBuilder.create receives the interface class and the preferences bean. Because the
     * binding is Single, this runs at most once per container, on the first lookup of
     * ApiLocalInterface.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiLocalInterface =
        NetworkBuilder.create(
            ApiLocalInterface::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
