/*
 * Supplies the hasRunningJob description; the lambda does not read its GapDocStringBuilder
 * argument and always returns one fixed string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocHasRunningJobDoc: (GapDocStringBuilder) -> String = {
    "Indicates whether a background job is running for this field. " +
    "In this case, some field operations may be temporary unavailable."
}
