package unnamed

import android.app.Application

class ApplicationLambda(private val holder: ContextHolder) :
    Function2<Scope, DefinitionParameters, android.app.Application> {
    /**
     * Throws ClassCastException if the holder's application is not an Application.
     */
    override fun invoke(scope: Scope, ps: DefinitionParameters) = holder.androidApplication as Application
}
