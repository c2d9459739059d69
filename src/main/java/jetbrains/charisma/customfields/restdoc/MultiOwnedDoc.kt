/*
 * Holds a private lambda that ignores its builder argument and returns a fixed description of the
 * multi-value owned issue custom field, with Subsystem as its example.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val MultiOwnedDoc = {
    gd: GapDocStringBuilder ->  "Represents the issue custom field of the <code>ownedField</code> type that can have multiple values. The predefined Subsystem field is the example of the owned fields."
}
