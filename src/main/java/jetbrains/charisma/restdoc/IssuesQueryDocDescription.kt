/*
 * Returns the fixed summary for the issue search endpoint, including its behaviour when no query
 * is given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssuesQueryDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "Get all issues that match specified query. If the query is not provided, the server returns all issues."

}
