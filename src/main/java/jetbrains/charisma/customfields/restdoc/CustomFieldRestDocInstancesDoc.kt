/*
 * Supplies the instances property description as a fixed string, without reading the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocInstancesDoc: (GapDocStringBuilder) -> String = {
    "Project-related settings. May contain different values for custom fields of different types"
}
