package jetbrains.jetpass.userManagement.persistence

import java.net.URI

object UriConcatenator {
    /**
     * [path] joined onto [base] with one slash between them; an absolute [path] stands alone.
     */
    fun concat(base: String, path: String): URI =
            if (URI(path).isAbsolute) URI(path) else URI(stripSlash(base) + "/" + path.trimStart('/'))

    fun stripSlash(uri: String): String = uri.trimEnd('/')
}
