/*
 * Holds one document history row, as SgxDocumentDbHelper builds it from a cursor. Its fields are
 * final and are exposed through getters. It also maps its language codes and file type to display
 * values: a language name, an icon resource and a MIME type for the stored file.
 */
package com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean;

import com.timepreface.translate.R;
import com.youdao.sdk.app.Language;

/**
 * One translated document of the history: its name and type, both languages and the path of the
 * translated file.
 */
public class SgxDocumentDbBean {
    private final long id;
    private final String fileName;
    private final String fileType;
    private final String srcLanguage;
    private final String targetLanguage;
    private final String filePath;
    private final long createTime;

    public SgxDocumentDbBean(long id, String fileName, String fileType, String srcLanguage, String targetLanguage,
                             String filePath, long createTime) {
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.srcLanguage = srcLanguage;
        this.targetLanguage = targetLanguage;
        this.filePath = filePath;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSrcLanguage() {
        return srcLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** The name of a language code, or the code itself when it is not known. */
    public String getNameFromCode(String code) {
        for (Language language : Language.values()) {
            if (language.getCode().equals(code)) {
                return language.getName();
            }
        }
        // For an unknown code the code itself is returned, and a null code gives null.
        return code;
    }

    public int getFileTypeImageIdByType() {
        // The match is exact and case-sensitive, so "doc", "PDF" or any other type gets the PDF
        // icon.
        switch (fileType) {
            case "DOC":
                return R.drawable.icon_doc;
            case "DOCX":
                return R.drawable.icon_docx;
            default:
                return R.drawable.icon_pdf;
        }
    }

    public String getMimeType() {
        // Uses the same rule as the icon: only "DOC" and "DOCX" are told apart, and every other
        // type is treated as PDF.
        switch (fileType) {
            case "DOC":
                return "application/msword";
            case "DOCX":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default:
                return "application/pdf";
        }
    }
}
