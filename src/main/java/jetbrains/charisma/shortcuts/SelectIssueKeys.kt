/*
 * Returns the bare space key from KeyList, with no modifier added.
 */
package jetbrains.charisma.shortcuts

object SelectIssueKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.SPACE
  }
}
