/*
 * Returns the same description of the subtasks list for any builder given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SubtasksDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) = "The list of sub-tasks of the issue."

}
