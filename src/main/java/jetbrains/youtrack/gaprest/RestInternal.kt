package jetbrains.youtrack.gaprest

/**
 * Marks a REST entity or field that the server's own client uses but the public REST API leaves
 * out.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class RestInternal
