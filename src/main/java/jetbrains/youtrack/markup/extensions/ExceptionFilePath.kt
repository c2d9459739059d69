/*
 * Holds one stack-trace frame as a CommonMark block node and builds from it the link text and the
 * link attributes the renderer uses. The file path comes from the package part of the qualified
 * name plus the extension.
 */
package jetbrains.youtrack.markup.extensions

import kotlin.math.max

import org.commonmark.node.CustomBlock

class ExceptionFilePath(
    val packageName: String,
    val fullPrefix: String,
    val lineNumber: String,
    val fileName: String,
    val extension: String
) : CustomBlock() {

    fun getLinkAttributes() = mapOf<String, String>(
        "class" to "dsLink",
        "txt" to filePath,
        "data-file-path" to filePath,
        "lne" to lineNumber,
        "data-line-number" to lineNumber
    )

    private val filePath: String
        get() {
            // For packageName "com.foo.Bar." from the frame "com.foo.Bar.baz(Bar.java:10)", the
            // last '.' is at index 11, so the result is "com/foo/Bar.java".
            val indexOfSeparator = max(packageName.lastIndexOf('$'), packageName.lastIndexOf('.'))
            val packageNameValue = packageName.substring(0, indexOfSeparator)
            return "${packageNameValue.replace('.', '/')}.$extension"
        }

    fun getLinkText() = "$fileName.$extension:$lineNumber"
}
