/*
 * Returns a fixed sentence describing the anonymous flag and ignores the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AnonymousDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "If true, mail server is accessed without authorization."
    }
}
