/*
 * Application entry point that records itself for applicationContext() and starts Koin with the
 * preference, network, repository and view-model modules. reStartModule tears the graph down and
 * starts it again, with RestartNetworkModule laid over the normal network definitions. The
 * appModules getter builds new Module objects on every read, so each start gets its own set.
 */
package cyvirel.executive

import android.app.Application
import android.content.Context
import cyvirel.executive.di.NetworkModules
import cyvirel.executive.di.RepoModules
import cyvirel.executive.di.RestartNetworkModule
import cyvirel.executive.di.ViewModelModules
import cyvirel.executiveutils.AppStorePreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before Koin starts; applicationContext() throws on the !! if it is read before this
        // line has run.
        instance = this
        startModules(appModules)
    }

    /**
     * The API clients keep the token and host they were built with, so after a log-in or log-out
     * Koin starts again: every repository is built anew from the stored preferences, and the API
     * becomes a factory that follows them on each request.
     */
    fun reStartModule() {
        stopKoin()
        // override = true lets RestartNetworkModule's definitions replace those of NetworkModules
        // for the same types, where they would otherwise clash as duplicates.
        startModules(appModules + module(override = true, moduleDeclaration = RestartNetworkModule))
    }

    private fun startModules(modules: List<org.koin.core.module.Module>) {
        startKoin {
            androidContext(this@App)
            modules(modules)
        }
    }

    /**
     * A getter, not a stored list, so every call builds a fresh list of modules.
     */
    private val appModules
        get() = listOf(
            module {
                single { AppStorePreferences() }
                // EstimateCalculatorViewModelFactory asks for the App itself, not only the Application
                single { this@App }
            },
            module(moduleDeclaration = NetworkModules),
            module(moduleDeclaration = RepoModules),
            module(moduleDeclaration = ViewModelModules)
        )

    companion object {
        private var instance: App? = null

        fun applicationContext(): Context = instance!!.applicationContext
    }
}
