package unnamed

/**
 * The three get() calls resolve create's remaining arguments from the scope by their parameter
 * types.
 */
val apiClientDefinition = { s: Scope, _: DefinitionParameters ->
    ShowAllUtils.create(s.androidContext(), s.get(), s.get(), s.get())
}
