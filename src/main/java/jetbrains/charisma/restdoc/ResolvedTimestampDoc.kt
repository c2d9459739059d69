/*
 * Builder-receiver lambda that concatenates two sentences: what the resolved timestamp means, and
 * that it is null while the issue is unresolved.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val ResolvedTimestampDoc: GapDocStringBuilder.() -> Any = {
    "The timestamp of the moment when the issue was assigned a state that is considered to be resolved." +
            " Returns <code>null</code>, if the issue is still in an unresolved state."
}
