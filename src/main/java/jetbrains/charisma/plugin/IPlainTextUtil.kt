package jetbrains.charisma.plugin

/**
 * Turns HTML into the plain text a reader would see.
 */
interface IPlainTextUtil {
    fun toPlainText(html: String): String
}
