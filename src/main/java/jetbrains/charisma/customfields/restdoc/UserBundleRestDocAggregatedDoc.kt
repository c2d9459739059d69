/*
 * Supplies fixed description text for the aggregated users resource; the builder argument is never
 * used, so every call returns the same string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public val UserBundleRestDocAggregatedDoc: (GapDocStringBuilder) -> String = {
    "This resource lets you read the list of all users that the specific bundle " +
             "contains, both that were added as members of groups and individually."
}
