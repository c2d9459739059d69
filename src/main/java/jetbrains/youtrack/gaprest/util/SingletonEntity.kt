package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.metadata.DelegateProvider

/**
 * A REST entity that is not stored as an entity of its own: settings, requests and answers made
 * of other data. Its plain properties are kept in memory.
 */
abstract class SingletonEntity : DelegateProvider<SingletonEntity>()
