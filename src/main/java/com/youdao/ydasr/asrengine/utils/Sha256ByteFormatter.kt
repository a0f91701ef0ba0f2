package com.youdao.ydasr.asrengine.utils

/**
 * Formats a byte as two lowercase hex digits.
 */
internal object Sha256ByteFormatter : (Byte) -> CharSequence {

	override fun invoke(p1: Byte): CharSequence {
		// Negative bytes print unsigned, so -128 gives "80" and 5 gives "05".
		return String.format("%02x", p1)
	}
}
