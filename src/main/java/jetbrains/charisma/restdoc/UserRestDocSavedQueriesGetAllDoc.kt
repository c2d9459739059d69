/*
 * Supplies the fixed description text for the get-all saved searches method; the builder argument
 * is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder


object UserRestDocSavedQueriesGetAllDoc : Function1<GapDocStringBuilder, Any?> {
    override fun invoke(doc: GapDocStringBuilder): Any? {
        return "Get the list of all saved searches that this user created."
    }
}
