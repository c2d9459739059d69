/*
 * Rewrites an image tag's src value into the file URL of a matching attachment of the bound issue,
 * keeping other values as written. Absolute http(s) URLs, values shorter than three characters and
 * any value when no issue is given pass through unchanged.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.main.persistentFileService
import jetbrains.mps.webr.wiki.processor.runtime.utils.AttributeCreator
import jetbrains.mps.webr.wiki.processor.runtime.utils.HtmlAttribute
import jetbrains.mps.webr.wiki.processor.runtime.utils.TagTitle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName
import java.util.regex.Pattern

class ImgAttributeCreator(private val issue: XdIssue?) : AttributeCreator {

  override fun acceptableAttributeKey() = SRC

  override fun create(attributeValue: String, tag: TagTitle): HtmlAttribute {
    // The length check keeps the bang-stripping below valid: "!" or "!!" would leave nothing or
    // fail in substring.
    return if (issue != null && attributeValue.length >= 3 && !PATH.matcher(attributeValue).matches()) {
      val lastIdx = attributeValue.length - 1
      // Wiki-style "!shot.png!" becomes "shot.png"; "shot.png" stays as is.
      val trimmedValue = when {
        attributeValue[0] == '!' && attributeValue[lastIdx] == '!' -> attributeValue.substring(1, lastIdx)
        else -> attributeValue
      }
      // Exact name match; the first attachment the security service reports accessible wins.
      val attach = issue.attachments.query(XdIssueAttachment::name eq trimmedValue).toList().firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
      // Unmatched, inaccessible or isNew attachments keep the bare name, without surrounding
      // bangs.
      if (attach == null || attach.isNew) {
        HtmlAttribute(SRC, trimmedValue)
      } else {
        HtmlAttribute(SRC, persistentFileService.urlOf(attach, null, null, true))
      }
    } else {
      HtmlAttribute(SRC, attributeValue)
    }
  }

  companion object {
    private val PATH = Pattern.compile("http([s]?)://[^\t]+")

    private const val SRC: String = "src"
  }
}
