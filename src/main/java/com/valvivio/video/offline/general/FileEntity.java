/*
 * Plain holder for a file's id, path and MD5 sum, filled through the three-argument constructor or
 * directly.
 */
package com.valvivio.video.offline.general;

public class FileEntity {
    public String fileid;
    public String filepath;
    public String md5sum;

    public FileEntity() {}

    public FileEntity(String fid, String fpath, String md5) {
        fileid = fid;
        filepath = fpath;
        md5sum = md5;
    }

}
