/*
 * Holds a private lambda that ignores its builder argument and returns a fixed description of the
 * multi-value enum issue custom field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiEnumDoc = {
    gd: GapDocStringBuilder -> "Represents the issue custom field of the <code>enum</code> type that can have multiple values."
}
