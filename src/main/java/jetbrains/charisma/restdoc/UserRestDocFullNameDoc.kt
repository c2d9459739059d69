/*
 * Supplies a fixed description of the full name field, as seen in the profile; the builder
 * argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object UserRestDocFullNameDoc : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "The full name of the user as seen in their profile."
    }
}
