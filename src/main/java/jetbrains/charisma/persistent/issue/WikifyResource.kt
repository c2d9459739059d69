/*
 * POST endpoint that renders submitted text and returns the same source object with its text
 * replaced by the rendered result.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.persistent.IssueComment
import jetbrains.charisma.service.markupRenderFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.util.findSecured

@Path("wikify")
@Produces("application/json")
class WikifyResource : Resource<IssueComment> {
    @POST
    fun wikify(source: WikificationSource?): Entity
            = source?.let {
        // Rendering uses the current user's profile settings. The issue is resolved through
        // findSecured, and null is passed as the context when no issue is given.
        it.text = markupRenderFactory.createBuilder()
                .contextIssue(it.issue?.findSecured()?.xdEntity)
                .markdown(it.usesMarkdown)
                .useSettingFromCurrentUserProfile()
                .render(it.text)
        it
    } ?: throw BadRequestException()
}
