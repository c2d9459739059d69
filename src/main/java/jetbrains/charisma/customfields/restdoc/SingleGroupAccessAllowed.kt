/*
 * Supplies a no-argument predicate that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

object SingleGroupAccessAllowed : () -> Boolean {

  override fun invoke(): Boolean {
    return true
  }

}
