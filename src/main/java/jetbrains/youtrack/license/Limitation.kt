package jetbrains.youtrack.license

import jetbrains.gap.resource.Entity

/**
 * Describes one usage limit as a resource entity, with a title, current usage, maximum and a usage
 * ratio. Every instance reports the same id, "limitation", and allows access.
 */
open class Limitation  : Entity {
    private var noMaxValue: Long = 0

    override val id: String get() {
        return "limitation"
    }

    var title: String? = null
        private set

    var current: Long = 0
        private set

    var max: Long = 0
        protected set

    override fun canAccess(): Boolean {
        return true
    }

    constructor()

    constructor(title: String?, current: Long, max: Long, noMaxValue: Long) : this() {
        this.noMaxValue = noMaxValue
        this.title = title
        this.current = current
        this.max = max
    }

    // -2 marks the ratio as not computed yet
    var percent = -2f
        get() {
            // The ratio is computed on first read and then cached. For example, current 30 and max
            // 120 give 0.25, and max 0 gives -1.
            if (field == -2f) {
                var res = -1f
                if (max != 0L) {
                    res = 1f * current / max
                }
                field = res
                return res
            }
            return field
        }
        private set

    /**
     * Formats the value as a plain decimal number.
     */
    fun getPresentation(value: Long): String {
        return value.toString()
    }

}
