package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Writes the permissions section as one paragraph with the issue-access sentence, through the
 * builder's p extension, and returns nothing.
 */
internal object AttachmentsPermissionsBlock : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p(AttachmentsIssueAccessDoc)
    }
}
