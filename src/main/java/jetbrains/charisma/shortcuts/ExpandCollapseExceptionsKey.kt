/*
 * Chains CTRL and SHIFT with the "/" character through plus into one combination.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus("/")
  }
}
