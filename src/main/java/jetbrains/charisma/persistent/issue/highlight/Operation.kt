/*
 * The two kinds of Token: literal text or an ellipsis marker.
 */
package jetbrains.charisma.persistent.issue.highlight

enum class Operation {
  RAW,
  ELLIPSIS
}
