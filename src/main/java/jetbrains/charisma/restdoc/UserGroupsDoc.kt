/*
 * Unlike the doc objects here that return a string, this one writes its description into the
 * builder as a paragraph and returns nothing.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

object UserGroupsDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p {

            "This resource lets you read the list of user groups and specific user group in YouTrack."
        }
    }
}
