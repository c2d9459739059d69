/*
 * Exposes the user groups resource unchanged under the admin/groups path.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path

import jetbrains.youtrack.gaprest.RestInternal

@Path("admin/groups")
@RestInternal
class LegacyUserGroupsResource : UserGroupsResource() {
}
