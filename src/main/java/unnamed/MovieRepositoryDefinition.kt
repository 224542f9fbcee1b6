package unnamed

import org.koin.core.definition.Definition

object MovieRepositoryDefinition {
    /** Builds the MovieRepository over the registered AppRepository. */
    val instance: Definition<MovieRepository> = { MovieRepository(get()) }
}
