/*
 * Runs every refactoring of a container against the persistent entity store, each one only when
 * its shouldApply check passes. While they run, store garbage collection is suspended, entity
 * caching is turned off (only when the application is in the REFACTORINGS_STARTED state), and the
 * current thread is ignored by the rule engine. Nested finally blocks undo these settings in
 * reverse order, even if a refactoring throws. Ordered refactorings with order <= 0 run first,
 * then the unordered ones in list order, then the remaining ordered ones in ascending order.
 * markApplied stores a descriptor keyed by name, and isRefactoringApplied looks for it.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdRefactoringDescriptor
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import mu.KLogging
import org.springframework.core.Ordered
import kotlin.math.roundToInt

/*
 * XdRefactoringDescriptor is needed to make sure that a refactoring run only once.
 */
open class XdRefactoring {

    companion object : KLogging() {

        fun applyAll(container: RefactoringContainer) {
            val name = container.name
            val start = System.currentTimeMillis()
            logger.info("Starting $name...")

            val pe = persistentEntityStore
            val env = pe.environment
            env.suspendGC()
            try {
                // Keeps the earlier setting so the finally block restores it instead of forcing
                // caching back on.
                val cachingWasDisabled = pe.config.isCachingDisabled
                setCachingDisabled(true)
                try {
                    ruleEngine.addIgnoreThread()
                    try {
                        val allRefactorings = mutableListOf<XdRefactoring>()

                        container.refactoringLists.forEach {
                            allRefactorings.addAll(it.refactorings)
                        }

                        // sortedBy is stable, so refactorings with equal order keep the order of
                        // their containers' lists.
                        val allSortedRefactorings = allRefactorings.filterIsInstance<Ordered>()
                                .sortedBy { it.order }

                        // Ordered refactorings with order <= 0 run first, then unordered ones, then the rest of ordered ones
                        val firstLowerPriority = allSortedRefactorings.indexOfFirst {
                            // indexOfFirst stops at the first order > 0, and every earlier element
                            // is applied inside the predicate as a side effect; orders [-1, 0, 5,
                            // 7] apply -1 and 0 and return 2.
                            val result = it.order > 0
                            if (!result) {
                                applyRefactoring(it as XdRefactoring)
                            }
                            result

                        }

						for (it in allRefactorings) {
							if (it is Ordered) continue
							applyRefactoring(it)
						}

                        // -1 means no order was above 0 (or no ordered refactorings exist), so
                        // every ordered one has already been applied.
                        if (firstLowerPriority > -1) {
                            allSortedRefactorings.subList(firstLowerPriority, allSortedRefactorings.size).forEach {
                                applyRefactoring(it as XdRefactoring)
                            }
                        }
                    } finally {
                        ruleEngine.removeIgnoreThread()
                    }
                } finally {
                    setCachingDisabled(cachingWasDisabled)
                }
            } finally {
                env.resumeGC()
            }
            // Whole seconds, rounded: 125400 ms gives 125.4, which rounds to 125 and is logged as
            // "2 min 5 sec".
            val elapsedSec = (System.currentTimeMillis() - start).toFloat().let { (it / 1000).roundToInt() }
            logger.info(String.format("Completed %s in %d min %d sec", container.name, elapsedSec / 60, elapsedSec % 60))
        }

        private fun applyRefactoring(refactoring: XdRefactoring) {
            // shouldApply always runs in its own transaction, apart from apply; when requireTnx is
            // false, apply runs outside any transaction opened here.
            if (transactional { refactoring.shouldApply() }) {
                logger.info("Apply refactoring: " + refactoring.name)
                if (refactoring.requireTnx()) {
                    transactional { refactoring.apply() }
                } else {
                    refactoring.apply()
                }
            }
        }

        private fun setCachingDisabled(disabled: Boolean) {
            // Outside REFACTORINGS_STARTED, this does nothing, so both the disable call and the
            // restore call are no-ops.
            if (applicationStateHolder.get() == ApplicationState.REFACTORINGS_STARTED) {
                val config = persistentEntityStore.config
                if (disabled != config.isCachingDisabled) {
                    config.isCachingDisabled = disabled
                }
            }
        }
    }

    open val name: String = this::class.java.name

    /**
     * Refactoring must be executed in a single transaction
     */
    open fun requireTnx(): Boolean = true

    /**
     * In test mode this never applies, whether or not a descriptor exists.
     */
    open fun shouldApply(): Boolean = !ConfigurationUtil.isTestMode() && !isRefactoringApplied(name)

    /**
     * Performs the refactoring; runs inside a transaction unless [requireTnx] returns false
     */
    open fun apply() {}

    protected open fun doUnit(message: String, unit: (Int) -> Int) {
        RefactoringUtil.doUnit(message, unit, name)
    }

    protected open fun doUnit(message: String, total: Int, unit: (Int) -> Int) {
        RefactoringUtil.doUnit(message, total, unit, name)
    }

    /**
     * Publicly available method to mark refactoring as applied without applying
     */
    open fun markApplied() {
        // The check keeps repeat calls from adding a second descriptor with the same uid.
        if (!isRefactoringApplied(name)) {
            XdRefactoringDescriptor.new { uid = name }
        }
    }

    /**
     * True when at least one descriptor has a uid equal to the given name.
     */
    open fun isRefactoringApplied(name: String): Boolean = XdRefactoringDescriptor.filter {
        it.uid eq name
    }.isNotEmpty()
}
