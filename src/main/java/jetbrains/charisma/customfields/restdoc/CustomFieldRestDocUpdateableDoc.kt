/*
 * Supplies the isUpdateable description as a fixed string; the builder argument passed in is not
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocUpdateableDoc: (GapDocStringBuilder) -> String = {
    "Indicates whether the current user has permissions to update this field."
}
