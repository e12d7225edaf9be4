package com.renrinex.common;

import java.io.File;

/**
 * A file together with the ETag of the content it was downloaded from.
 */
public class TaggedFile extends File {

    /**
     * Null until setETag is called. The constructor copies only the path.
     */
    private String eTag;

    public TaggedFile(File file) {
        super(file.getPath());
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
