/*
 * Returns the fixed sample URI for timezone updates, requesting only id and timezone fields.
 */
package jetbrains.charisma.restdoc

object UpdateTimezoneUri: () -> String {
  override fun invoke() = "https://example.myjetbrains.com/youtrack/api/users/1-2/profiles/general?fields=id,timezone(id,presentation,offset)"
}
