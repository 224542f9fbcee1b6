package unnamed

/** Creates a new instance on every resolution; nothing is cached. */
class SingleInstance<T>(container: DependencyContainer, beanDefinition: BeanDefinition<T>) :
    BeanDefinitionFactory<T>(container, beanDefinition) {

    /**
     * Every call builds afresh through create, so no caller shares an instance.
     */
    override fun resolve(ps: ResolutionContext): T = create(ps)

    override fun invokeCallback() {
        // onClose gets null, never an instance.
        definition.callbacks.onClose?.invoke(null)
    }

}
