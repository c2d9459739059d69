/*
 * Chains CTRL, ALT and SHIFT with the "=" character through plus into one combination.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaDefaultKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(SHIFT).plus("=")
  }
}
