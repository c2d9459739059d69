package jetbrains.youtrack.config

import jetbrains.charisma.main.config.ConfigurationUtil
import org.springframework.context.annotation.Condition
import org.springframework.context.annotation.ConditionContext
import org.springframework.core.type.AnnotatedTypeMetadata

/**
 * This condition returns *positive* ("*matches*") result
 * for the *cloud* environment.
 */
class IsCloud : Condition {
    /**
     * Ignores context and metadata and depends only on the hosted flag, so it always returns the
     * opposite of IsStandalone.
     */
    override fun matches(context: ConditionContext, metadata: AnnotatedTypeMetadata): Boolean {
        return ConfigurationUtil.isYoutrackHosted
    }
}
