// Stands in for the web framework's shared content-type detector.
package jetbrains.mps.webr

import org.apache.tika.Tika

object TikaHolder {
    val tika = Tika()
}
