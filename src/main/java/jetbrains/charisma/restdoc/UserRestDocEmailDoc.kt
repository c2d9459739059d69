/*
 * Supplies a fixed description of the email field; the GapDocStringBuilder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object UserRestDocEmailDoc : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "The email address of the user."
    }
}
