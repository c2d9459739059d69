/*
 * Always reports the user default values as visible; nothing varies.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserDefaultValuesVisible : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
