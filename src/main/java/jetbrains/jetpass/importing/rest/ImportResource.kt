/*
 * Exposes two POST endpoints under /import, guarded by OAuth. Each hands a bundle of users or
 * groups to the matching importer and returns that importer's per-item report as JSON.
 */
package jetbrains.jetpass.importing.rest

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.jetpass.importing.dto.json.ImportReportJSON
import jetbrains.jetpass.importing.dto.json.UserBundleJSON
import jetbrains.jetpass.importing.dto.json.UserGroupBundleJSON
import jetbrains.jetpass.oauth2.rest.security.OAuth
import jetbrains.jetpass.oauth2.rest.security.OAuthResourceFilter

@Path("/import")
@Produces("application/json;charset=UTF-8")
@OAuth
class ImportResource {

    @POST
    @Path("/users")
    fun uploadUsers(bundle: UserBundleJSON): ImportReportJSON =
        UserImporter(OAuthResourceFilter.securityContext!!).importAll(bundle.users ?: emptyList())

    @POST
    @Path("/groups")
    fun uploadGroups(bundle: UserGroupBundleJSON): ImportReportJSON =
        UserGroupImporter(OAuthResourceFilter.securityContext!!).importAll(bundle.groups ?: emptyList())
}
