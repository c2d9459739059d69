package jetbrains.youtrack.api.application

/**
 * The stages the application passes through, in the order it reaches them: start-up up to
 * [RUNNING], then shutdown.
 */
enum class ApplicationState {
    SPRING_INITIALIZED,
    LOCALIZATION_SERVICE_INITIALIZED,
    USER_SERVICE_INITIALIZED,
    LICENSE_AND_LIABILITY_CHECKED,
    REFACTORINGS_STARTED,
    REFACTORINGS_FINISHED,
    UNIQUE_INDEXES_INITIALIZED,
    BACKUP_AND_TEXT_INDEX_INITIALIZED,
    PREFIX_TREES_INITIALIZED,
    HUB_INTEGRATION_STARTING,
    HUB_INTEGRATION_STARTED,
    APP_LIFECYCLE_START,
    RUNNING,
    SHUTTING_DOWN,
    APP_LIFECYCLE_STOP,
    SHUT_DOWN;

    fun isLaterThan(state: ApplicationState) = ordinal > state.ordinal

    fun isEarlierThan(state: ApplicationState) = ordinal < state.ordinal
}
