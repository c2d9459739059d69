/*
 * Ignores its GapDocStringBuilder argument and returns one fixed sentence describing state field
 * project settings.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocStateDoc : kotlin.Function1<GapDocStringBuilder, kotlin.String> {
    override fun invoke(doc: GapDocStringBuilder): kotlin.String =
        "Represents project settings for the state field."
}
