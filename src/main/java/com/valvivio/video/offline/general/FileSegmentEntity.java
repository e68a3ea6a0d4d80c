/*
 * Plain data holder for one segment of a file: owner id, location, index, size, checksum and
 * upload flag.
 */
package com.valvivio.video.offline.general;

public class FileSegmentEntity {

    public String fileid;
    public String filepath;
    public String filename;
    public int segmentindex;
    public long segmentsize;
    public String md5sum;
    public int uploadflag;

}
