/*
 * Models an xAPI statement with its nested parts kept as raw JSON elements. Every field defaults
 * to null, and with default Json settings null fields are left out when encoded, so the stored
 * JSON holds only what was set.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlin.time.Instant
import kotlin.uuid.Uuid

@Serializable
data class XapiStatement(
    val id: Uuid? = null,
    val actor: JsonElement? = null,
    val verb: JsonElement? = null,
    val `object`: JsonElement? = null,
    val result: JsonElement? = null,
    val context: JsonElement? = null,
    val timestamp: Instant? = null,
    val stored: Instant? = null,
    val authority: JsonElement? = null,
    val version: String? = null,
    val attachments: JsonElement? = null,
)

data class XapiStatementResult(val statements: List<XapiStatement>)
