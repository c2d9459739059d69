/*
 * Spring component that loads the shortcuts record with id "Default", or creates a new record when
 * none exists.
 */
package jetbrains.charisma.shortcuts

import jetbrains.youtrack.core.annotations.LocalScoped
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component("defaultSuppliedShortcuts")
@LocalScoped
class SuppliedShortcutWrapper {
  val json: XdShortcutsJson = XdShortcutsJson.query(XdShortcutsJson::id eq "Default").firstOrNull() ?: XdShortcutsJson.new()
}
