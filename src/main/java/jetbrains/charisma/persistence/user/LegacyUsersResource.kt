/*
 * Exposes the users resource unchanged under the /admin/users path.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path

import jetbrains.youtrack.gaprest.RestInternal

@Path("/admin/users")
@RestInternal
class LegacyUsersResource : UsersResource() {
}
