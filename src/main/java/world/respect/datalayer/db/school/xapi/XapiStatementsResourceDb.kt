/*
 * Stores xAPI statements as JSON rows keyed by id and returns one by id in one of three formats;
 * XapiResourceDb exposes this as its statements resource. get reshapes the decoded statement with
 * the private JSON helpers at the end of the file.
 */
package world.respect.datalayer.db.school.xapi

import kotlinx.serialization.json.*
import org.sqlite.*
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.lib.dataloadstate.*
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.*
import world.respect.lib.xapi.resources.XapiStatementsResource
import world.respect.lib.xapi.resources.XapiStatementsResource.*
import kotlin.uuid.Uuid

class XapiResourceDb(db: RespectSchoolDatabase) {
    val statements: XapiStatementsResource = XapiStatementsResourceDb(db)
}

class XapiStatementsResourceDb(private val db: RespectSchoolDatabase) : XapiStatementsResource {

    /**
     * The whole batch is one insert, so a duplicate id, whether already stored or repeated within
     * the batch, stores none of the statements; other SQLite errors are rethrown unchanged.
     */
    override suspend fun post(statements: List<XapiStatement>) = try {
        // Statements without an id get a random UUID, which goes into both the id column and the
        // JSON.
        db.insert("INSERT INTO xapi_statement (id, json)",
            statements.map { it.copy(id = it.id ?: Uuid.random()) }.map { listOf("${it.id}", Json.encodeToString(it)) })
    } catch (e: SQLiteException) {
        throw if (e.resultCode == SQLiteErrorCode.SQLITE_CONSTRAINT_PRIMARYKEY) XapiException(409, "A statement id is already stored") else e
    }

    override suspend fun get(params: GetStatementParams): DataLoadState<XapiStatementResult> {
        // An unknown id returns NoDataLoadedState rather than throwing.
        val statement = db.query("SELECT json FROM xapi_statement WHERE id = ?", "${params.statementId}") {
            if (it.next()) Json.decodeFromString<XapiStatement>(it.getString(1)) else null
        } ?: return NoDataLoadedState
        return DataReadyState(XapiStatementResult(listOf(with(statement) {
            when (params.format) {
                GetStatementFormatEnum.EXACT -> this
                GetStatementFormatEnum.CANONICAL -> copy(verb = verb?.oneLanguage(), `object` = `object`?.oneLanguage())
                GetStatementFormatEnum.IDS -> copy(actor = actor?.idsOnly(), verb = verb?.idsOnly(), `object` = `object`?.idsOnly())
            }
        })))
    }
}

private val languageMapKeys = setOf("display", "name", "description")
private val idKeys = setOf("id", "objectType", "mbox", "mbox_sha1sum", "openid", "account", "member")

// No language is asked for: the first one stays.
private fun JsonElement.oneLanguage(): JsonElement = if (this !is JsonObject) this else JsonObject(mapValues { (key, value) ->
    if (key in languageMapKeys && value is JsonObject) JsonObject(value.entries.take(1).associate { it.toPair() })
    else value.oneLanguage()
})

/**
 * Filters only the top level: an actor with objectType, name and mbox keeps objectType and mbox,
 * and a nested account object stays whole.
 */
private fun JsonElement.idsOnly() =
    if (this !is JsonObject) this else JsonObject(filterKeys { it in idKeys })
