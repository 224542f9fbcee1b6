package unnamed

object DiModules {
  /**
   * Each repository is registered as one shared instance per container.
   */
  val module = module {
    single<AppRepository>(definition = RepositoryDefinition.instance)
    single<MovieRepository>(definition = MovieRepositoryDefinition.instance)
    single<ContentRepository>(definition = ContentRepositoryDefinition.instance)
  }

}
