package jetbrains.charisma.persistent.multinode

/**
 * Marks the functions that tell and act on the role of this node when several nodes share one
 * database: the primary one that writes, or a secondary one that reads.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class MultiNodeDsl
