/*
 * Builds CTRL plus KeyList.RIGHT, the same combination that NextPageKey returns.
 */
package jetbrains.charisma.shortcuts

internal object NextIssueKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(KeyList.RIGHT)
  }
}
