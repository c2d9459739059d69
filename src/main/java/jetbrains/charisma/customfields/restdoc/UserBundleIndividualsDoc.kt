/*
 * Returns the fixed description of the individuals member, ignoring the passed builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val UserBundleIndividualsDoc: (GapDocStringBuilder) -> Any = { _ ->
    "Individual users that belong to this bundle."
}
