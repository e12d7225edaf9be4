package com.renrinex.common.models.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The ETag and local file of a downloaded or uploaded image, keyed by the owner's unique id. Saving
 * a tag for the same uuid replaces the stored row.
 */
@Table(name = "ETag", id = "_id")
public class ETag extends Model {

    /**
     * Unique with REPLACE: saving a tag for a uuid already stored deletes the old row and inserts
     * the new one.
     */
    @Column(name = "uuid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String uuid;

    @Column(name = "e_tag")
    private String eTag;

    @Column(name = "file_path")
    private String filePath;

    /**
     * ActiveAndroid builds loaded rows through this constructor.
     */
    public ETag() {
    }

    public ETag(String uuid, String eTag, String filePath) {
        this.uuid = uuid;
        this.eTag = eTag;
        this.filePath = filePath;
    }

    public String geteTag() {
        return eTag;
    }

    public String getFilePath() {
        return filePath;
    }
}
