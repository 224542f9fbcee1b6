package unnamed

import org.koin.core.definition.Definition

object ContentRepositoryDefinition {
    /** Builds the ContentRepository over the registered database. */
    val instance: Definition<ContentRepository> = { ContentRepository(get()) }
}
