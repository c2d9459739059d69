/*
 * Spring bean named contextFactory that builds a new Context on each call, handing it the given
 * ordered-entities listener, which may be null.
 */
package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.ContextFactory
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import org.springframework.stereotype.Component

@Component("contextFactory")
class ContextFactoryImpl : ContextFactory {
    override fun createContext(orderedEntitiesListener: OrderedEntitiesListener?): IContext {
        return Context(orderedEntitiesListener)
    }
}
