/*
 * Wraps a query ExecutionException as a RuntimeException, reusing its message and keeping it as
 * cause.
 */
package jetbrains.jetpass.dao.query.parser

import jetbrains.gap.filter.query.execute.ExecutionException

open class QueryExecuteException(execCause: ExecutionException): RuntimeException(execCause.message, execCause)
