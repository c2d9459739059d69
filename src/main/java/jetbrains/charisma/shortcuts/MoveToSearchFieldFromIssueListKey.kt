/*
 * Supplies KeyList.UP alone, with no modifier, each time it is invoked.
 */
package jetbrains.charisma.shortcuts

internal object MoveToSearchFieldFromIssueListKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.UP
  }
}
