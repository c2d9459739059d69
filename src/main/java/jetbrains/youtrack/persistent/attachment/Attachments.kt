package jetbrains.youtrack.persistent.attachment

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Base64

/**
 * The content of an attachment written as a data URI, `data:<mime type>;base64,<content>`.
 */
class Base64Attach(val name: String, val mimeType: String?, private val bytes: ByteArray) {

    val content: InputStream get() = ByteArrayInputStream(bytes)

    fun toBase64String(): String = "data:${mimeType ?: DEFAULT_MIME_TYPE};base64," + Base64.getEncoder().encodeToString(bytes)

    companion object {
        private const val DEFAULT_MIME_TYPE = "application/octet-stream"

        /** The attachment's content; null when it has none. */
        fun createFromIssueAttachment(attachment: XdIssueAttachment): Base64Attach? =
                attachment.withContent { Base64Attach(attachment.name, attachment.mimeType, it.readBytes()) }

        /** The content a data URI holds (a bare Base64 string is read as untyped data); null for null. */
        fun createFromString(value: String?): Base64Attach? {
            if (value == null) return null
            val comma = value.indexOf(',')
            val header = if (value.startsWith("data:") && comma >= 0) value.substring("data:".length, comma) else null
            val data = if (header != null) value.substring(comma + 1) else value
            val mimeType = header?.split(';')?.firstOrNull()?.takeIf { it.isNotEmpty() } ?: DEFAULT_MIME_TYPE
            val bytes = if (header == null || header.endsWith(";base64")) Base64.getMimeDecoder().decode(data)
            else java.net.URLDecoder.decode(data, "UTF-8").toByteArray()
            return Base64Attach("attachment", mimeType, bytes)
        }
    }
}

/** Attaches the file to the issue. */
fun XdIssue.addAttachment(attachment: XdIssueAttachment) {
    attachment.issue = this
    attachment.draft = false
    attachments.add(attachment)
}

/** Marks the issue's attachment removed; it stays linked, so comments and history still show it. */
fun XdIssue.removeAttachment(attachment: XdIssueAttachment) {
    attachment.removed = true
}
