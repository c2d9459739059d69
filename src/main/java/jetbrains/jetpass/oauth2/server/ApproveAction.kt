/*
 * Base for an action on a client and scope; execute receives the user's approval decision and
 * returns the response.
 */
package jetbrains.jetpass.oauth2.server

import javax.ws.rs.core.Response
import jetbrains.jetpass.userManagement.persistence.dnq.XdService

abstract class ApproveAction(val client: XdService, val scope: Iterable<XdService>) {
    abstract fun execute(approved: Boolean): Response
}
