/*
 * Returns a fixed description of the watchers object, covering users watching the issue or its
 * duplicates.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object WatchersDocDescription : (GapDocStringBuilder) -> Any? {

    override fun invoke(doc: GapDocStringBuilder) =
        "Object that contains data about users watching this issue or its duplicates."

}
