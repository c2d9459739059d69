/*
 * Supplies the name description; the builder argument is not read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocNameDoc: (GapDocStringBuilder) -> String = { "The name of the custom field." }
