package com.youdao.ydasr.asrengine.utils

/**
 * Formats a byte as two lowercase hex digits.
 */
internal object Md5ByteFormatter : (Byte) -> CharSequence {

	override fun invoke(p1: Byte): CharSequence {
		// Negative bytes print unsigned, so -1 gives "ff" and 10 gives "0a".
		return String.format("%02x", p1)
	}
}
