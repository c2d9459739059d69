// Stands in for the web framework's key container: the key strokes in force, first the key-stroke beans.
package jetbrains.mps.webr.htmlComponent.runtime

import org.springframework.beans.factory.ObjectProvider
import org.springframework.beans.factory.config.BeanDefinition
import org.springframework.beans.factory.config.BeanFactoryPostProcessor
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory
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

    /**
     * Each key-stroke bean is made anew for each holder, so the strokes in force, which change,
     * are not those the defaults are read from.
     */
    @Component
    class KeyStrokesApart : BeanFactoryPostProcessor {
        override fun postProcessBeanFactory(factory: ConfigurableListableBeanFactory) =
                factory.getBeanNamesForType(IKeyStroke::class.java, true, false).forEach { factory.getBeanDefinition(it).scope = BeanDefinition.SCOPE_PROTOTYPE }
    }
}
