/*
 * Attaches documentation to a query parameter, building the description from that same parameter
 * so the text can embed its reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object QueryParameterDoc : (GapMethodQueryParameter) -> Unit {

    override fun invoke(queryParameter: GapMethodQueryParameter) {

        queryParameter.doc(QueryParameterDocDescription(queryParameter))
    }
}
