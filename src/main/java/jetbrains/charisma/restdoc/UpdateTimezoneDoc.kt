/*
 * Supplies fixed timezone-update description text and takes no builder, unlike the other Doc
 * objects.
 */
package jetbrains.charisma.restdoc

object UpdateTimezoneDoc: () -> String {
  override fun invoke() = "Let's change the time zone for the specific user."
}
