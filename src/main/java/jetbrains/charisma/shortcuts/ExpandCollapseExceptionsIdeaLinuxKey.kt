/*
 * Chains CTRL, ALT and SHIFT with numeric code 61 for the Linux binding.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaLinuxKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(SHIFT).plus(61)
  }
}
