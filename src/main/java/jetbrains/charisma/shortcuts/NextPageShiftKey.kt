/*
 * Chains CTRL, SHIFT and KeyList.RIGHT, identical to NextIssueShiftKey, and is bound with
 * UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object NextPageShiftKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.RIGHT)
  }
}
