/*
 * Holds a private lambda that ignores its builder argument and returns a fixed sentence about the
 * owned values that are set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiOwnedValuesDoc = {
    gd: GapDocStringBuilder -> "The list of owned values that are set for the issue custom field."
}
