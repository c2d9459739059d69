package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

val IssueProjectGetMethod: (GapMethodDocRef) -> Unit = { method ->
    method.doc { "Get the project to which the issue belongs." }
    method.sample {
        uri { "https://example.myjetbrains.com/youtrack/api/issues/SP-8/project?fields=id,name,shortName" }
        // Gives only the file name, while the update sample reads the file's content.
        responseBody { "get-issues-id-project-response.json" }
    }
}
