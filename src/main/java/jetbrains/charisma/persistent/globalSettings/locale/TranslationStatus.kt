/*
 * Base of the translation status entities, readable only by users with ADMIN_READ_APP. Both the
 * in-progress and the ready variants inherit this check.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class TranslationStatus : SingletonEntity() {
  override fun canAccess() = xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)
}
