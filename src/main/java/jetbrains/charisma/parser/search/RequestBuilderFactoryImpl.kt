/*
 * Creates RequestBuilderImpl instances that share the PermissionsImpl given at construction,
 * either by parsing a query first or by wrapping a result that has already been parsed.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.charisma.persistent.parser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.api.parser.RequestBuilderFactory
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

class RequestBuilderFactoryImpl(val permissions: PermissionsImpl) : RequestBuilderFactory {
    /**
     * Parses with a fresh Context, using the folder as the only context folder or none when it is
     * null, and hands that same context to the builder.
     */
    override fun newRequestBuilder(query: String?, folder: XdIssueFolder?): RequestBuilder {
        val context = Context()
        return RequestBuilderImpl(permissions, parser.parse(listOfNotNull(folder), query, context), context)
    }

    /**
     * Skips parsing and reuses the caller's parse result together with its context.
     */
    override fun newRequestBuilder(parseResult: IParseResult, context: IContext): RequestBuilder {
        return RequestBuilderImpl(permissions, parseResult, context)
    }
}
