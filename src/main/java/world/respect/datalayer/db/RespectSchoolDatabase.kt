/*
 * Opens one SQLite connection per school directory and creates the three tables if they are
 * absent. Writes go through insert as one multi-row statement and reads go through query; both
 * bind values by position, and close ends the connection.
 */
package world.respect.datalayer.db

import java.io.File
import java.sql.*

/** A school's SQLite database in [dir]; its tables are created on open. */
class RespectSchoolDatabase(dir: File) : AutoCloseable {

    val connection = DriverManager.getConnection("jdbc:sqlite:${File(dir, "school.db")}")!!

    init {
        connection.createStatement().use { statement ->
            for (table in listOf("person (uid INTEGER PRIMARY KEY, guid, json)", "permission_grant (uid INTEGER PRIMARY KEY, role, permission)",
                "xapi_statement (id TEXT PRIMARY KEY, json)")) statement.executeUpdate("CREATE TABLE IF NOT EXISTS $table")
        }
    }

    // One statement for all the rows, so that all or none are stored.
    fun insert(insertSql: String, rows: List<List<Any>>) {
        if (rows.isEmpty()) return
        // Two rows of three values give "(?, ?, ?), (?, ?, ?)" and six bound values; an empty
        // batch returns first, because a bare VALUES would not parse.
        val values = rows.joinToString { row -> row.joinToString(prefix = "(", postfix = ")") { "?" } }
        connection.prepareStatement("$insertSql VALUES $values").use { it.bind(rows.flatten()).executeUpdate() }
    }

    fun <T> query(sql: String, vararg params: Any, read: (ResultSet) -> T) =
        connection.prepareStatement(sql).use { it.bind(params.asList()).executeQuery().use(read) }

    // JDBC parameters are numbered from 1, hence i + 1.
    private fun PreparedStatement.bind(params: List<Any>) = apply { params.forEachIndexed { i, value -> setObject(i + 1, value) } }

    override fun close() = connection.close()
}
