/*
 * Always reports the group default values as visible; the result is constant.
 */
package jetbrains.charisma.customfields.restdoc

internal object GroupDefaultValuesVisible : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
