package jetbrains.youtrack.api.application

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Runs the rules on the changes of each flush. A thread can be kept out of them while it makes
 * changes that no rule should see (refactorings, system clean-ups).
 */
interface RuleEngine {
    fun addIgnoreThread()

    fun removeIgnoreThread()
}

val ruleEngine: RuleEngine
    get() = ServiceLocator.getBean(RuleEngine::class.java)
