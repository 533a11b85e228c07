/*
 * Maps a guid to its xxHash Long, used as an integer row key.
 */
package world.respect.datalayer.shared

import world.respect.libxxhash.jvmimpl.XXStringHasherCommonJvm

class XXHashUidNumberMapper(private val hasher: XXStringHasherCommonJvm) {
    operator fun invoke(guid: String): Long = hasher.hash(guid)
}
