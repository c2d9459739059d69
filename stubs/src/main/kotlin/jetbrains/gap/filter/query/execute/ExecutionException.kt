// Stands in for the REST library's failure of executing a filter query.
package jetbrains.gap.filter.query.execute

open class ExecutionException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
