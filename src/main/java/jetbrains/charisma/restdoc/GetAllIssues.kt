/*
 * Fills in the documentation for the method that lists issues. It adds a shared description, a
 * string-typed query parameter and a sample built from the container it was given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetAllIssues(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) = method.method()
    private fun GapMethodDocRef.method() {
        doc(IssuesQueryDocDescription)
        queryParameter("query", GQueryParamType.STRING, QueryParameterDoc)
        sample(GetAllIssuesSample(container))
    }
}
