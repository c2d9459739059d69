/*
 * Holds a Context for each thread. getContext falls back to one shared WebrContext when none is
 * set, including after reset returns null.
 */
package jetbrains.charisma.context

object ContextProvider {
    private val WEBR_CONTEXT: Context = WebrContext()
    private val threadContext = ThreadLocal<Context>()

    fun setContext(context: Context?) = threadContext.set(context)

    fun resetContext() {
        threadContext.get()?.let { context ->
            threadContext.set(context.reset())
        }
    }

    fun unsetContext() {
        threadContext.remove()
    }

    fun getContext(): Context = threadContext.get() ?: WEBR_CONTEXT
}
