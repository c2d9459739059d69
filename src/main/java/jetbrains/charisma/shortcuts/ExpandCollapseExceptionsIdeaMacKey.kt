/*
 * Chains CTRL, ALT and SHIFT with numeric code 61, the same combination as the Linux key.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaMacKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(SHIFT).plus(61)
  }
}
