/*
 * Attaches a fixed description to whatever query parameter it receives: a missing draft ID means
 * building the issue from scratch, with the project in the payload.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

object DraftIdQueryParameter : (GapMethodQueryParameter) -> Unit {
    override fun invoke(parameter: GapMethodQueryParameter) {
        parameter.doc { "ID of a draft to report as the new issue. If no <code>draftId</code> is provided, the issue is created from scratch." +
                "In this case, you must specify the project in the request payload." }
    }
}
