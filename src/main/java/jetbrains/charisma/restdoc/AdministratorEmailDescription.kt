/*
 * Supplies fixed documentation text for the administrator email setting; the builder passed in is
 * ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Email of server administrator.
 */
object AdministratorEmailDescription : (GapDocStringBuilder) -> Any?
{
    override fun invoke(doc: GapDocStringBuilder) = "Email of server administrator."
}
