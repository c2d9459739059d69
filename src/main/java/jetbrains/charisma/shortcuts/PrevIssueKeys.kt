/*
 * Returns Ctrl plus the left arrow, the untagged factory in PrevIssueBinding.
 */
package jetbrains.charisma.shortcuts

object PrevIssueKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + KeyList.LEFT
  }
}
