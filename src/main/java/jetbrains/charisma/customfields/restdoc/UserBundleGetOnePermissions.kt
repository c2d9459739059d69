/*
 * Returns the fixed permissions text for fetching one user; the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleGetOnePermissions: (GapDocStringBuilder) -> Any = { _ ->
    "Requires read access to the bundle."
}
