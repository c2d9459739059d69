package jetbrains.jetpass.rest.common

/**
 * A resource whose requests each run in one transaction of the store, as the transactional filter
 * of the REST application runs every request.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transactional
