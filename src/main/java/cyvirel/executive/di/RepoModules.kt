package cyvirel.executive.di

import cyvirel.executive.api.APIPythonOldRepo
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.database.repository.RoomRepository

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

import org.koin.core.module.Module

/**
 * Registers every repository as a Koin single. Each type is built once, on its first request, and
 * that one instance is shared by every view model that asks for it.
 */
internal object RepoModules : Lambda<Unit>(1), Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Each definition object receives the resolving scope and the definition parameters, and
        // builds the repository from them.
        module.single<APIRepository> { ApiRepositoryDefinition.invoke(this, it) }
        module.single<APIRepositoryPhp> { ApiRepositoryPhpDefinition.invoke(this, it) }
        module.single<APIPythonOldRepo> { ApiPythonOldRepoDefinition.invoke(this, it) }
        module.single<ApiRegistrationRepo> { ApiRegistrationRepoDefinition.invoke(this, it) }
        module.single<ApiMalaysiaRepo> { ApiMalaysiaRepoDefinition.invoke(this, it) }
        module.single<ApiIndiaRepo> { ApiIndiaRepoDefinition.invoke(this, it) }
        module.single<ApiGarageRepo> { ApiGarageRepoDefinition.invoke(this, it) }
        module.single<ApiRepoLocal> { ApiRepoLocalDefinition.invoke(this, it) }
        module.single<RoomRepository> { RoomRepositoryDefinition.invoke(this, it) }
    }
}
