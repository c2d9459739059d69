/*
 * Supplies fixed description text for a bundle's all-users list, ignoring the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public val UserBundleRestDocAllUsersDoc: (GapDocStringBuilder) -> String = {
    "All users that belong to this bundle."
}
