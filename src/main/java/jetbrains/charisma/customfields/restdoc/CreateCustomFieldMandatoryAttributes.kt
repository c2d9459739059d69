/*
 * Supplies the mandatory-attributes paragraph text, with its markup included, and ignores the
 * builder it is given.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateCustomFieldMandatoryAttributes : Function1<GapDocStringBuilder, String> {
    override fun invoke(builder: GapDocStringBuilder) = "<emphasis>Mandatory attributes:</emphasis> <code>name</code>, <code>fieldType</code>."
}
