/*
 * Provides sample request URIs: one read from a fixed resource name in the container, one a
 * constant string.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateUri(private val container: GapDocContainer) : Function0<String>
{
	 override operator fun invoke(): String = container.readFile("update-globalSettings-appearance-request.txt")
}

internal object LinkTypeUpdateUri : () -> String {
  override fun invoke(): String {
    // trimIndent drops the surrounding blank lines and the indentation, leaving only the bare URI.
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes/80-9?fields=aggregation,directed,id,name,readOnly,sourceToTarget,targetToSource
        """.trimIndent()
  }
}
