package com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean

/**
 * The backend's answer to a document upload: the digest it keeps the file under.
 */
data class SgxUploadFileResultBean(val code: Int, val msg: String?, val data: Data?) {
    data class Data(val fileDigest: String?)
}
