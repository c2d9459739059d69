package jetbrains.charisma.restdoc

/**
 * Gives the sample URI for listing attachments; the fields parameter picks which attachment
 * properties the response includes.
 */
internal object AttachmentsListUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/issues/2-6/attachments?fields=id,name,author(id,name),created,updated,size,mimeType,extension,charset,metaData,url"
    }
}
