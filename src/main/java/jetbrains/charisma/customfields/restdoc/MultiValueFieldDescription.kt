/*
 * Returns one fixed sentence describing all multi-value issue custom fields; the doc builder
 * argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MultiValueFieldDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Represents the all custom fields that may have multiple values in the issue."
}
