package me.solvino.common.function.algorithm.a

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * The decoder of the hidden config. The real decoder is not part of this project: a always fails.
 */
@Suppress("UNUSED_PARAMETER")
class a(mode: Int) {
    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class, InvalidKeyException::class,
            InvalidAlgorithmParameterException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun a(key: ByteArray?, data: ByteArray?): ByteArray = throw BadPaddingException("config decoder not included")
}
