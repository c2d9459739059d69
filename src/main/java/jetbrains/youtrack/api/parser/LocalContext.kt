package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext

/**
 * Where in a query a term stands: the context of the whole query and the fields the term may be
 * a value of.
 */
interface LocalContext {
    val globalContext: IContext

    val fields: Iterable<IField>?
}
