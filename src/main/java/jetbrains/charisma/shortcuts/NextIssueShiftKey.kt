/*
 * Chains CTRL, SHIFT and KeyList.RIGHT, matching NextPageShiftKey, and is bound with
 * UserOS.MACINTOSH.
 */
package jetbrains.charisma.shortcuts

internal object NextIssueShiftKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.RIGHT)
  }
}
