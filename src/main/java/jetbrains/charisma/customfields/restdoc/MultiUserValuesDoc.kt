/*
 * Holds a private lambda that ignores its builder argument and returns a fixed sentence about the
 * users that are set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiUserValuesDoc = {
    gd: GapDocStringBuilder -> "The list of users that are set for the issue custom field."
}
