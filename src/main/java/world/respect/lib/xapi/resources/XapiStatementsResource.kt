/*
 * Contract for posting statement batches and fetching one statement by its id, with format
 * choosing exact, canonical or ids-only output.
 */
package world.respect.lib.xapi.resources

import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.*
import kotlin.uuid.Uuid

interface XapiStatementsResource {

    suspend fun post(statements: List<XapiStatement>)

    suspend fun get(params: GetStatementParams): DataLoadState<XapiStatementResult>

    data class GetStatementParams(val statementId: Uuid, val format: GetStatementFormatEnum)

    enum class GetStatementFormatEnum { EXACT, CANONICAL, IDS }
}
