/*
 * Holds two fixed-text doc functions for saved searches, one describing the resource and one the
 * field, and neither reads its builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object UserRestDocSavedQueriesDescription : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "This resource lets you get the list of saved searches that the specific user created."
    }
}

/**
 * Visible only within its module, and typed to return String rather than Any?, so callers get text
 * without a cast.
 */
internal object UserSavedQueriesDoc: (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
            return "Saved searches that belong to this user."
    }
}
