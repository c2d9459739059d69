/*
 * Serves the same current-user resource as MeUserResource under the older admin/users/me path.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path

import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.AuthIgnored

@Path("admin/users/me")
@RestInternal
@AuthIgnored
class LegacyMeUserResource : MeUserResource() {
}
