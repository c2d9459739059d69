/*
 * Returns the fixed description for listing the individual users of a bundle, ignoring the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleGetAllDoc: (GapDocStringBuilder) -> Any = { _ ->
    "Get the list of all individual user accounts that are added to specific user bundle."
}
