/*
 * Returns the fixed description for removing a group from a bundle, ignoring the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleDeleteDoc: (GapDocStringBuilder) -> Any = { _ ->
    "Removes specified group from the bundle."
}
