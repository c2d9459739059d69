package jetbrains.charisma.plugin

/**
 * Marks the predefined field that holds the assignee of an issue.
 */
interface IssueAssigneeProvider
