package jetbrains.youtrack.gaprest.filters

/**
 * Marks a REST resource, or a method of one, that answers without a signed-in user.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class AuthIgnored
