/*
 * Renders a link to an issue whose text is the readable id and whose href is the issue URL,
 * relative unless the markdown context asks for absolute URLs. Its attributes carry the title, the
 * entity id and a mark for resolved issues. Whether the link may be shown or followed comes from
 * one lazy READ check.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.isAccessible

class IssueLink(entity: XdIssue) : ParametrizedEntityLink<XdIssue>(entity) {
    override fun getDestination(): String = entity.getUrl(!markdownProcessingContext.absoluteUrls)

    override val attributesMap: Map<String, String>
        get() = with(entity) {
            hashMapOf<String, String>(kotlin.Pair("href", destination), kotlin.Pair("title", summary.toString()),
                    kotlin.Pair("data-issue-id", entityId.toString())).apply {
                // Only resolved issues get a class attribute.
                if (isResolved) this["class"] = "issue-resolved"
            }
        }


    override val accessible by lazy {
        entity.isAccessible(Operation.READ)
    }

    /**
     * Both values are lazy, so the READ check runs at most once per link.
     */
    override val navigable by lazy {
        accessible
    }

    init {
        setTitle(entity.idReadable)
    }
}
