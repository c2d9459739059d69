/*
 * Binds MoveToSearchFieldFromIssueListKey in a single bind call, passing no os argument.
 */
package jetbrains.charisma.shortcuts

internal object MoveToSearchFieldFromIssueListBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(keyFactory = MoveToSearchFieldFromIssueListKey)
  }
}
