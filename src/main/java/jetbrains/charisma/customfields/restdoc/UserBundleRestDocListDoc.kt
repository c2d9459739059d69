/*
 * Supplies fixed description text for listing a user bundle's users; the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public val UserBundleRestDocListDoc: (GapDocStringBuilder) -> String = {
    "Get the list of all users that the user bundle contains."
}
