package jetbrains.charisma.customfields.restdoc

internal object UpdateSampleUri : () -> String {
    override fun invoke(): String {
        // Sample ids: `0-0` is the project, and `92-4` fills the `id` segment.
        return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields/92-4?fields=id,bundle(id,isUpdateable,name,values(archived,releaseDate,released,id,name)),canBeEmpty,emptyFieldText,field(name,aliases,id,isAutoAttached,isDisplayedInIssueList,isPublic,isUpdateable),project(id,name)"
    }
}
