package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.gaprest.RestInternal

/**
 * Something that uses a project (see [ProjectUsagesAnalyzer]); the kinds of usage add its fields.
 */
@RestInternal
abstract class ProjectUsage : DelegateProvider<ProjectUsage>()
