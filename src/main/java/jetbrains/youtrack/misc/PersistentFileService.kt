/*
 * Builds signed download URLs for stored files under /api/files. Width and height become w and h
 * query parameters when given, and a sign parameter is always added. Attachments also carry their
 * update time. Draft attachments are signed with the DRAFT duration whatever duration was
 * requested.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.YoutrackLocationService
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdAttachment
import jetbrains.youtrack.security.SignatureDuration
import jetbrains.youtrack.security.SignatureDuration.DRAFT
import jetbrains.youtrack.security.SignatureDuration.WEB
import jetbrains.youtrack.security.entitySigningService
import jetbrains.youtrack.security.urlEncode

import org.springframework.stereotype.Component

@Component
class PersistentFileService(private val locationService: YoutrackLocationService) {

    fun urlOf(file: XdPersistentFile,
              width: Int? = null,
              height: Int? = null,
              isLocal: Boolean = true,
              duration: SignatureDuration = WEB): String {
        return gapURL(file, width, height, isLocal, duration)
    }

    private fun gapURL(file: XdPersistentFile,
                       width: Int? = null,
                       height: Int? = null,
                       isLocal: Boolean = true,
                       duration: SignatureDuration): String {
        // The insertion-ordered map keeps the query in w, h, sign, updated order.
        val params = linkedMapOf<String, String>()
        if (width != null) {
            params.put("w", width.toString())
        }
        if (height != null) {
            params.put("h", height.toString())
        }
        params.put("sign", entitySigningService.newSign(xdLoggedInUser, file, if (file is XdAttachment && file.draft) DRAFT else duration))
        if (file is XdAttachment) {
            params.put("updated", file.updated.toString())
        }
        // Only the values are URL-encoded, so width 100 with no height gives "w=100&sign=…".
        val paramsString = params.map { it.key + "=" + it.value.urlEncode() }.joinToString("&")
        // A local URL inside a gap request uses the context path; any other case uses the absolute
        // path.
        val prefix = if (isLocal && gapRequest != null) locationService.contextPath else locationService.absolutePath
        return "$prefix/api/files/${file.xdId}?$paramsString"
    }
}
