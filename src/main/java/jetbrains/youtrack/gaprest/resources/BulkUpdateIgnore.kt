package jetbrains.youtrack.gaprest.resources

/**
 * Marks a root resource that bulk updates leave out.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class BulkUpdateIgnore
