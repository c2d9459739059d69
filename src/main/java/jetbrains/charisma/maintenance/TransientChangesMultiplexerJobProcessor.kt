package jetbrains.charisma.maintenance

import jetbrains.exodus.core.execution.ThreadJobProcessor

/**
 * The thread that runs the asynchronous entity listeners after each flush.
 */
class TransientChangesMultiplexerJobProcessor(name: String) : ThreadJobProcessor(name)
