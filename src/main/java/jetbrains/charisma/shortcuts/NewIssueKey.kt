/*
 * Builds CTRL plus "N", which NewIssueBinding binds with os UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object NewIssueKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus("N")
  }
}
