package me.solvino.common.function.algorithm.a

import java.security.MessageDigest

object c {
    /** The digest of bytes under the named algorithm, e.g. "MD5". */
    @JvmStatic
    fun a(alg: String, bytes: ByteArray): ByteArray = MessageDigest.getInstance(alg).digest(bytes)
}
