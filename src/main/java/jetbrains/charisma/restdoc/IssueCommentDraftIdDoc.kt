/*
 * Provides the documentation text for the optional parameter naming a draft to publish.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentDraftIdDoc: GapDocStringBuilder.() -> Any
    get() = {
        "ID of an existing draft that should be published. This parameter is optional."
    }
