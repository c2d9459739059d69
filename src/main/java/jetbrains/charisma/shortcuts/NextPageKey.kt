/*
 * Builds CTRL plus KeyList.RIGHT, identical to NextIssueKey, and is bound without an os argument.
 */
package jetbrains.charisma.shortcuts

internal object NextPageKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(KeyList.RIGHT)
  }
}
