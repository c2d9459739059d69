package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

/**
 * Gives the REST resources the store they read and write.
 */
interface GapStoreProvider {
    fun getCurrentStore(): TransientEntityStoreImpl
}
