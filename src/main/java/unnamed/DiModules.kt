/*
 * Koin module registering singletons: three repositories built by definition objects, plus a local
 * data source built from the Android context.
 */
package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object DiModules {
  val module = module {
    single<AppRepository>(definition = RepositoryDefinition)
    single<MovieRepository>(definition = MovieRepositoryDefinition.instance)
    single<ContentRepository>(definition = ContentRepositoryDefinition.instance)
    single { LocalDataSource.build(androidContext()) }
  }

}
