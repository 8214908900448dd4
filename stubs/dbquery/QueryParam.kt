// Stand-in for the vendor database library's query arguments.
package dbquery

class QueryParam(
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
