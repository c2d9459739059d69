/*
 * Models an embedded video as an Image node whose title falls back to the destination when the
 * title is null or empty. Companion helpers classify a URL as a video either by a known file
 * extension mapped to a MIME type or by an https YouTube host prefix. Instance properties reuse
 * them and extract a YouTube id.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Image

class VideoNode(destination: String, title: String?)
    : Image(destination, if (title.isNullOrEmpty()) destination else title) {
    companion object {
        private val mimeMap = mapOf(
            "mp4" to "video/mp4",
            "mov" to "video/mp4",
            "ogg" to "video/ogg",
            "webm" to "video/webm"
        )

        private val youTubeDomain = setOf("youtube.com",
            "www.youtube.com",
            "m.youtube.com",
            "youtu.be",
            "www.youtu.be")

        private fun getMime(url: String) : String? {
            // Query parameters are dropped before taking the extension, so "clip.MOV?x=1" gives
            // "mov", which maps to "video/mp4".
            val urlWithoutParameters = url.split("?")[0]
            return mimeMap[urlWithoutParameters.split(".").last().lowercase()]
        }

        fun looksLikeVideo(destination: String): Boolean {
            return getMime(destination) != null || looksLikeYouTubeVideo(destination)
        }

        fun looksLikeYouTubeVideo(destination: String): Boolean {
            // A prefix test on the trimmed URL, so plain http links and other subdomains are not
            // recognised.
            return youTubeDomain.any { destination.trim().startsWith("https://$it") }
        }
    }

    val mime = getMime(destination)
    val isYouTubeVideo : Boolean
    get() = looksLikeYouTubeVideo(destination)
    val youTubeVideoId : String
    get() = if (destination.contains("v=")) {
        destination.split("v=").last().split("&").first()
    } else {
        destination.split("?").first().split("/").last()
    }

    override fun toStringAttributes(): String {
        return "destination=$destination, mime=$mime, youtube"
    }
}
