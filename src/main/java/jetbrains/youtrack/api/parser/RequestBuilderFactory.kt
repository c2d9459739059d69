/*
 * Starts a RequestBuilder either from query text and a folder, or from an already parsed result
 * with its context.
 */
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface RequestBuilderFactory {
    /**
     * Parses [query] within [folder].
     */
    fun newRequestBuilder(query: String?, folder: XdIssueFolder?): RequestBuilder

    fun newRequestBuilder(parseResult: IParseResult, context: IContext): RequestBuilder
}
