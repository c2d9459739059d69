// Stand-in for the object layer's legacy access to the job processor of the async change listeners.
package jetbrains.teamsys.dnq.runtime.eventsCompat

import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.entitystore.TransientChangesMultiplexer

object TransientChangesMultiplexerLegacy {
    @JvmStatic
    fun getJobProcessorInstance(): JobProcessor = TransientChangesMultiplexer.currentJobProcessor
}
