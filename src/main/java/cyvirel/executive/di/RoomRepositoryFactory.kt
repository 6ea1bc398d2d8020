/*
 * Koin definition that builds RoomRepository from RoomDao and GoMechDB taken from the same scope;
 * NetworkModules declares neither, so some other loaded module must, or scope.get throws.
 */
package cyvirel.executive.di

import cyvirel.executive.database.GoMechDB
import cyvirel.executive.database.dao.RoomDao
import cyvirel.executive.database.repository.RoomRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RoomRepositoryFactory : Function2<Scope, DefinitionParameters, RoomRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RoomRepository =
        RoomRepository(scope.get<RoomDao>(RoomDao::class, null, null),
        scope.get<GoMechDB>(GoMechDB::class, null, null))
}
