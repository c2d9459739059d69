/*
 * Holds a private lambda that ignores its builder argument and returns a fixed sentence about the
 * field's set values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiEnumValuesDoc = { gd: GapDocStringBuilder -> "The collection of values that are set for the issue custom field." }
