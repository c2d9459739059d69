package jetbrains.youtrack.api.executor

import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.entitystore.Entity

/**
 * A background job named by what it works on.
 */
abstract class CharismaJob(override val name: String) : Job() {
    /**
     * A job about one entity, named by the entity's type and id.
     */
    constructor(entity: Entity) : this("${entity.type} ${entity.toIdString()}")
}
