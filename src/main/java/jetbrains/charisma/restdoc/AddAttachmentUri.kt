/*
 * Gives the sample URI for adding an attachment; its fields query names the attachment properties
 * to return.
 */
package jetbrains.charisma.restdoc

internal object AddAttachmentUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/issues/2-6/attachments?fields=id,name,author(id,name),created,updated,size,mimeType,extension,charset,metaData,url"
    }
}
