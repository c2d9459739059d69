package jetbrains.youtrack.api.rest

/**
 * Marks a REST entity or field as part of the public, documented REST API.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class RestPublic
