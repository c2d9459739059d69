package jetbrains.jetpass.dnq

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.core.legacy.transactional

/**
 * Runs [block] in the thread's session, or in a new one that is committed afterwards.
 */
fun <T> legacyTransactional(block: (TransientStoreSession) -> T): T = transactional(block = block)
