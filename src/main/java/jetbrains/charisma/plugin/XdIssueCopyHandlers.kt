/*
 * Spring service registered as issueCopyHandlers that handles a copy by calling each injected
 * IssueCopyHandler with the source and target issue, in list order.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.IssueCopyHandlers
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Service

@Service("issueCopyHandlers")
class XdIssueCopyHandlers(private val handlers: List<IssueCopyHandler>) : IssueCopyHandlers {
    override fun handle(from: XdIssue, to: XdIssue) {
        handlers.forEach { it.handle(from, to) }
    }
}
