/*
 * Returns the fixed overall description of the notification-settings resource, covering both read
 * and update; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BetaResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "This resource lets you read and update notification settings in the profile of the specific user."
}
