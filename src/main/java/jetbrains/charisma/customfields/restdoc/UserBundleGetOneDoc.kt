/*
 * Returns the fixed description for fetching one user from a bundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleGetOneDoc: (GapDocStringBuilder) -> Any = { _ ->
    "Get specified user from the bundle."
}
