/*
 * Supplies the DOWN key alone, with no modifier, for MoveToIssueListFromSearchFieldBinding.
 */
package jetbrains.charisma.shortcuts

object MoveToIssueListFromSearchFieldKeys : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return KeyList.DOWN
  }
}
