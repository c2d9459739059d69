/*
 * Supplies the localizedName description as one fixed string, without reading the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val CustomFieldRestDocLocalizedNameDoc: (GapDocStringBuilder) -> String = {
    "If set, then this value is used for the field presentation in UI."
}
