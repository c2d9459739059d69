/*
 * Builds the search-query parameter description on each call, embedding whatever the stored
 * parameter's ref returns for a fixed label and target; the builder argument is not read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal class QueryParameterDocDescription(private val queryParameter: GapMethodQueryParameter)
    : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) =
        "Issues search query. Read more about search syntax here: ${queryParameter.ref("Search and Command Attributes", "https://www.jetbrains.com/help/youtrack/incloud/?Search-and-Command-Attributes")}"

}
