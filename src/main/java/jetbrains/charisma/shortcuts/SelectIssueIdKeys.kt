/*
 * Returns Ctrl plus the letter C, SelectIssueIdBinding's untagged factory.
 */
package jetbrains.charisma.shortcuts

object SelectIssueIdKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + "C"
  }
}
