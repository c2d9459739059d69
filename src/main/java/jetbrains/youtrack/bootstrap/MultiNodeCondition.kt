/*
 * A Spring condition that matches exactly when multiNodeEnabled is true. DatabaseConfig uses it to
 * register a bean only in multi-node mode.
 */
package jetbrains.youtrack.bootstrap

import jetbrains.charisma.persistent.multinode.multiNodeEnabled
import org.springframework.context.annotation.Condition
import org.springframework.context.annotation.ConditionContext
import org.springframework.core.type.AnnotatedTypeMetadata

class MultiNodeCondition : Condition {
    override fun matches(context: ConditionContext, metadata: AnnotatedTypeMetadata): Boolean {
        return multiNodeEnabled
    }
}
