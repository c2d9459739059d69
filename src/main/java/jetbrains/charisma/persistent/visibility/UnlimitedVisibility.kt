/*
 * Visibility subtype exposed through REST that adds no fields of its own.
 */
package jetbrains.charisma.persistent.visibility

import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class UnlimitedVisibility : Visibility()
