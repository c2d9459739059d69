/*
 * Holds a private lambda that ignores its builder argument and returns a fixed description of the
 * multi-value user issue custom field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiUserDoc = {
    gd: GapDocStringBuilder -> "Represents the issue custom field of the <code>user</code> type that can have multiple values."
}
