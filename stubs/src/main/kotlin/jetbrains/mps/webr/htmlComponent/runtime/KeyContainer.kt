// Stands in for the web framework's key container: the key strokes in force, first the key-stroke beans.
package jetbrains.mps.webr.htmlComponent.runtime

import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Component

@Component("keyContainer")
class KeyContainer(private val keyStrokeBeans: ObjectProvider<IKeyStroke>) {
    @Volatile
    private var strokes: MutableList<IKeyStroke>? = null

    var keyStrokes: MutableList<IKeyStroke>
        get() = strokes ?: synchronized(this) {
            strokes ?: keyStrokeBeans.orderedStream().toList().toMutableList().also { strokes = it }
        }
        set(value) {
            strokes = value
        }

    fun getKeyStroke(name: String): IKeyStroke? = keyStrokes.firstOrNull { it.name == name }
}
