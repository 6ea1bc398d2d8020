/*
 * Registers the API repositories, the Room database, its dao and the Room repository as Koin
 * singletons, so each is created on its first lookup and then reused. Construction of the
 * repositories is delegated to factory objects, which receive the resolving scope and parameters.
 */
package cyvirel.executive.di

import cyvirel.executive.api.APIPythonOldRepo
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.database.GoMechDB
import cyvirel.executive.database.dao.RoomDao
import cyvirel.executive.database.repository.RoomRepository

import kotlin.Unit
import kotlin.jvm.internal.Lambda

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object RepoModules : Lambda<Unit>(1), Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Each single lambda passes its receiver scope and parameters, unchanged, to the matching
        // factory object's invoke.
        module.single<APIRepository> { APIRepositoryFactory.invoke(this, it) }
        module.single<APIRepositoryPhp> { APIPhpRepositoryFactory.invoke(this, it) }
        module.single<APIPythonOldRepo> { APIPythonOldRepositoryFactory.invoke(this, it) }
        module.single<ApiRegistrationRepo> { ApiRegistrationRepoFactory.invoke(this, it) }
        module.single<ApiMalaysiaRepo> { ApiMalaysiaRepoFactory.invoke(this, it) }
        module.single<ApiIndiaRepo> { ApiIndiaRepoFactory.invoke(this, it) }
        module.single<ApiGarageRepo> { ApiGarageRepoFactory.invoke(this, it) }
        module.single<ApiRepoLocal> { ApiRepoLocalFactory.invoke(this, it) }
        // Declaring RoomRepository before GoMechDB and RoomDao works because Koin resolves
        // definitions at lookup time, not in declaration order.
        module.single<RoomRepository> { RoomRepositoryFactory.invoke(this, it) }
        // RoomRepositoryFactory takes the database and its dao from the container.
        module.single<GoMechDB> { GoMechDB.getInstance(androidContext()) }
        // The database above needs androidContext to have been set when Koin started, and this dao
        // is taken from the GoMechDB single, so it always belongs to that one database instance.
        module.single<RoomDao> { get<GoMechDB>().roomDao() }
    }
}
