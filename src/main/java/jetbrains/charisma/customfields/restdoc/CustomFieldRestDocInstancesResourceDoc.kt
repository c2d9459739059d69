/*
 * Supplies the description of the instances resource, which holds each project's settings for a
 * field, as a fixed string; the builder argument is not read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocInstancesResourceDoc: (GapDocStringBuilder) -> String = {
    "This resource lets you read a so called instances of the custom fields - " +
    "settings of the custom field in each project that uses it."
}
