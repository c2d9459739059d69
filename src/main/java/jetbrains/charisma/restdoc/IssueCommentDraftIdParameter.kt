/*
 * Configures a query parameter's documentation from the draft ID description text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

val issueCommentDraftIdParameter: GapMethodQueryParameter.() -> Unit
    get() {
        return {
            doc(issueCommentDraftIdDoc)
        }
    }
