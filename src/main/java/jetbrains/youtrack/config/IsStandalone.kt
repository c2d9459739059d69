/*
 * Spring condition that matches when ConfigurationUtil reports an installation that is not hosted.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.main.config.ConfigurationUtil
import org.springframework.context.annotation.Condition
import org.springframework.context.annotation.ConditionContext
import org.springframework.core.type.AnnotatedTypeMetadata

/**
 * This condition returns *positive* ("*matches*") result
 * for the *standalone* environment.
 */
class IsStandalone : Condition {
    override fun matches(context: ConditionContext, metadata: AnnotatedTypeMetadata): Boolean {
        // This is the exact negation of IsCloud, so for any setting exactly one of the two
        // conditions matches.
        return !ConfigurationUtil.isYoutrackHosted
    }
}
