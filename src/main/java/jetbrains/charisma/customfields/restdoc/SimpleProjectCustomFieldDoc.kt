/*
 * Holds a private lambda that ignores its builder argument and returns a fixed sentence about the
 * project-level custom field settings reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val SimpleProjectCustomFieldDoc = {
    gd: GapDocStringBuilder -> "Reference to custom field settings for the particular project."
}
