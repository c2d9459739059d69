// Stand-in for the entity database's I/O helpers: sized byte-array streams, folder size and string interning.
package jetbrains.exodus.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** An input stream over a byte array that knows its size and can be copied unread. */
class ByteArraySizedInputStream(private val bytes: ByteArray, private val offset: Int = 0, private val length: Int = bytes.size) :
        ByteArrayInputStream(bytes, offset, length) {
    fun size(): Int = length
    fun toByteArray(): ByteArray = bytes.copyOfRange(offset, offset + length)
    fun copy(): ByteArraySizedInputStream = ByteArraySizedInputStream(bytes, offset, length)
}

class LightByteArrayOutputStream(size: Int = 32) : ByteArrayOutputStream(size) {
    fun size(newSize: Int) {
        count = newSize
    }

    fun getBufBytes(): ByteArray = buf
}

object IOUtil {
    /** Total size of the files in [dir] whose names end with [extension]; sub-folders too if [recursive]. */
    @JvmStatic
    fun getDirectorySize(dir: File, extension: String, recursive: Boolean): Long =
            (dir.listFiles() ?: emptyArray()).sumOf { f ->
                when {
                    f.isFile && f.name.endsWith(extension) -> f.length()
                    f.isDirectory && recursive -> getDirectorySize(f, extension, true)
                    else -> 0L
                }
            }
}

object StringInterner {
    private val strings = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun intern(s: String): String = if (s.length > 1000) s else strings.putIfAbsent(s, s) ?: s
}
