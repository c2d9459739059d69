/*
 * Appends a fixed lead-in sentence about value types to the given builder through its unaryPlus
 * method, and returns nothing.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ValueFieldTypeDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(returnTypeDoc: GapDocStringBuilder) {
        returnTypeDoc.unaryPlus("Array of values. Value's types are")
    }
}
