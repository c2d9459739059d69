/*
 * Holds a private lambda that ignores its builder argument and returns a fixed sentence about the
 * versions that are set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiVersionValuesDoc = {
    gd: GapDocStringBuilder -> "The list of versions that are set for the issue custom field."
}
