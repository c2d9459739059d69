/*
 * Unchecked exception that carries the parse errors, the context, the name of the affected field
 * and an optional message.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.ParseError

class ParseErrorException(val errors: List<ParseError>, val context: IContext, val field: String, message: String?) : RuntimeException(message)
