/*
 * Supplies a fixed description of the avatar URL field; the GapDocStringBuilder argument is never
 * read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object UserRestDocAvatarUrlDoc : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "The URL of the user avatar."
    }
}
