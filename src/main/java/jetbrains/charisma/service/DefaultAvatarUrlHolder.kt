package jetbrains.charisma.service

import org.springframework.stereotype.Component
import java.net.URLEncoder

/**
 * The picture of users who have none of their own: a grey silhouette, as a data URI.
 */
@Component("defaultAvatarUrl")
class DefaultAvatarUrlHolder {
    val url: String = "data:image/svg+xml;charset=utf-8," + URLEncoder.encode(SVG, "UTF-8").replace("+", "%20")

    companion object {
        private const val SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 64 64\">" +
                "<rect width=\"64\" height=\"64\" fill=\"#d9dde3\"/>" +
                "<circle cx=\"32\" cy=\"24\" r=\"12\" fill=\"#9aa3ad\"/>" +
                "<path d=\"M10 60c2-13 11-20 22-20s20 7 22 20z\" fill=\"#9aa3ad\"/></svg>"
    }
}
