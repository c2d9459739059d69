/*
 * Binds the given key stroke to the DOWN key through MoveToIssueListFromSearchFieldKeys, with no
 * filter.
 */
package jetbrains.charisma.shortcuts

object MoveToIssueListFromSearchFieldBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(keyFactory = MoveToIssueListFromSearchFieldKeys)
  }
}
