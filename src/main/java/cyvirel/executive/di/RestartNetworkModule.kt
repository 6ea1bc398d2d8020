/*
 * Registers the API service as a Koin factory, so every lookup builds a new instance through
 * NetworkBuilder, passing the AppStorePreferences from the container.
 */
package cyvirel.executive.di

import cyvirel.executive.api.API
import cyvirel.executive.network.NetworkBuilder
import cyvirel.executiveutils.AppStorePreferences

import kotlin.Unit
import kotlin.jvm.internal.Lambda

import org.koin.core.module.Module

internal object RestartNetworkModule : Lambda<Unit>(1), Function1<Module, Unit>  {
    override fun invoke(module: Module) {
        module.factory<API> { NetworkBuilder.create(API::class.java, get<AppStorePreferences>()) }
    }
}
