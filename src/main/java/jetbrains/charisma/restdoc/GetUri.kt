/*
 * Fixed sample URI for getting one link type, with its id placed in the path.
 */
package jetbrains.charisma.restdoc

internal object GetUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes/80-1?fields=aggregation,directed,id,name,readOnly,sourceToTarget,targetToSource
        """.trimIndent()
  }
}
