/*
 * Returns Ctrl plus Shift plus left arrow, PrevIssueBinding's MACINTOSH factory.
 */
package jetbrains.charisma.shortcuts

object PrevIssueMacKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.LEFT
  }
}
