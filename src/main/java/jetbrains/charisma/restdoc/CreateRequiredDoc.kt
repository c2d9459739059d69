/*
 * Returns fixed markup naming name and query as the attributes required to create a saved search,
 * ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CreateRequiredDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder) = "<emphasis>Required attributes:</emphasis> <code>name</code>, <code>query</code>"
}
