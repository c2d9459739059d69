package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.main.persistentFileService
import jetbrains.charisma.wiki.WikiAttachmentAdapter
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.security.SignatureDuration

class YouTrackWikiAttachmentAdapter(val attachment: XdIssueAttachment) : WikiAttachmentAdapter {
    /**
     * Workflow URLs are absolute and signed with the workflow duration; web URLs are local and
     * signed with the web duration.
     */
    override fun getUrl(fromWorkflow: Boolean): String {
        return persistentFileService.urlOf(
            attachment,
            isLocal = !fromWorkflow,
            duration = if (fromWorkflow) SignatureDuration.WORKFLOW else SignatureDuration.WEB
        )
    }
}
