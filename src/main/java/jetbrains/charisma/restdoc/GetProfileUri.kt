/*
 * Returns the fixed sample URI, whose fields query requests id, date format, timezone and locale.
 */
package jetbrains.charisma.restdoc

object GetProfileUri: () -> String {
  override fun invoke() = "https://example.myjetbrains.com/youtrack/api/users/1-2/profiles/general?fields=id,dateFieldFormat(id,presentation,pattern,datePattern),timezone(id,presentation,offset),locale(id,name,community,language,locale)"
}
