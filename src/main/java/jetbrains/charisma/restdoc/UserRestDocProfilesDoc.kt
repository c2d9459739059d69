/*
 * Supplies a fixed description of the profiles field; the GapDocStringBuilder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object UserRestDocProfilesDoc : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "The profiles of the user."
    }
}
