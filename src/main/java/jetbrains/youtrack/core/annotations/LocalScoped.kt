package jetbrains.youtrack.core.annotations

import org.springframework.context.annotation.Scope
import webr.framework.controller.WebLocalScope

/**
 * A bean kept once per servlet context (the local scope of the web framework) rather than once
 * per application.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Scope(WebLocalScope.SCOPE_NAME)
annotation class LocalScoped
