package com.valvivio.video.offline.UploadFile;

import java.io.File;

/**
 * One file part of a multipart form: the file, its name, the form field and its content type.
 */
public class FormFile {

    private final String filename;
    private final File file;
    private final String parameterName;
    private final String contentType;

    public FormFile(String filename, File file, String parameterName, String contentType) {
        this.filename = filename;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public String getFilename() {
        return filename;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
