package com.dralalix.translate

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.youdao.ydasr.asrengine.utils.Md5ByteFormatter
import java.security.MessageDigest

object DigestUtils {
    /** This device's digest: the MD5, in hex, of its Android id and model. */
    @JvmStatic
    fun getDigest(context: Context): String {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) + Build.MODEL
        return MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("", transform = Md5ByteFormatter)
    }
}
