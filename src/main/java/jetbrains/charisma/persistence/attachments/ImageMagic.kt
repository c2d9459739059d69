/*
 * Reads only the leading bytes of an image stream to report width and height without decoding
 * pixels. The first two bytes select a layout, and each branch skips a fixed or length-prefixed
 * amount before reading the dimensions in that layout's byte order. An unrecognized signature, an
 * unknown marker or any read failure yields null, and the stream is closed in every case.
 */
package jetbrains.charisma.persistence.attachments

import java.io.DataInputStream
import java.io.InputStream
import jetbrains.youtrack.api.misc.ImageSupport.Dimension

object ImageMagic {
    fun dimensionsOf(input: InputStream): Dimension? {
        val dis = DataInputStream(input)
        try {
            when (dis.readUnsignedShort()) {
                0xffd8 -> {
                    // read segment streaming
                    outer@ while (true) {
                        val marker = dis.readUnsignedShort()
                        when (marker) {
                            0xffc0, 0xffc2 -> break@outer;
                            // The segment length counts its own two bytes, hence the minus 2, so
                            // readFully skips exactly the payload. Markers in the continue list
                            // carry no length field.
                            0xffc4, 0xffda, 0xffdb, 0xffe0, 0xffe1, 0xffe2, 0xffe3, 0xffe4, 0xffe5, 0xffe6, 0xffe7, 0xffe8, 0xffe9, 0xffea, 0xffeb, 0xffec, 0xffed, 0xffee, 0xffef, 0xfffe ->
                                // just skip
                                dis.readFully(ByteArray(dis.readUnsignedShort() - 2))
                            0xffd0, 0xffd1, 0xffd2, 0xffd3, 0xffd4, 0xffd5, 0xffd6,
                            0xffd7, 0xffd8, 0xffd9 -> continue@outer
                            0xffdd -> dis.readFully(ByteArray(dis.readUnsignedShort() - 2)) // read restart interval
                            else ->
                                // unknown marker: give up
                                return null
                        }
                    }
                    // In the segment found, a 2-byte length and a 1-byte precision come first, and
                    // height precedes width.
                    dis.readUnsignedShort() // header  length
                    dis.readByte() // precision
                    val h = dis.readUnsignedShort()
                    val w = dis.readUnsignedShort()
                    return ImageDimensions(w, h)
                }
                0x4749 -> {
                    dis.readFully(ByteArray(4)) // rest of the GIF87a / GIF89a signature
                    // These are little-endian 16-bit values. Bytes 0x20 then 0x03 give 0x0320,
                    // which is 800.
                    val w = dis.read() or (dis.read() shl 8)
                    val h = dis.read() or (dis.read() shl 8)
                    return ImageDimensions(w, h)
                }
                0x8950 -> {
                    dis.readFully(ByteArray(14))
                    // Two big-endian 32-bit ints are read, width first, 16 bytes from the start.
                    return ImageDimensions(dis.readInt(), dis.readInt())
                }
                0x424d -> {
                    dis.readFully(ByteArray(16))
                    // These are little-endian 32-bit values, read 18 bytes from the start.
                    val w = dis.read() or (dis.read() shl 8) or (dis.read() shl 16) or (dis.read() shl 24)
                    val h = dis.read() or (dis.read() shl 8) or (dis.read() shl 16) or (dis.read() shl 24)
                    return ImageDimensions(w, h)
                }
                else -> return null
            }
        } catch (e: Throwable) {
            // ignore
        } finally {
            dis.close()
        }
        // Reached only after an exception was swallowed.
        return null
    }
}
