/*
 * Hashes a string's UTF-8 bytes to a Long with 64-bit xxHash.
 */
package world.respect.libxxhash.jvmimpl

import net.openhft.hashing.LongHashFunction

class XXStringHasherCommonJvm {
    fun hash(string: String): Long = LongHashFunction.xx().hashBytes(string.toByteArray())
}
