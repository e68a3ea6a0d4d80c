/*
 * Splits a recorded file into pieces of at most 256 KB, writes each piece beside the source as a
 * numbered ".sg" file, and returns one segment entity per piece with its size and MD5. The file
 * being split is held in a static field, shared by every instance. The constructor and
 * splitRecordFile(rf) set it, and the no-argument splitRecordFile uses whichever entity was set
 * last, so calls must not overlap.
 */
package com.valvivio.video.offline.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class OfflineFileSegment {

	public static final int FILE_SEGMENT_SIZE = 1024 * 256;//256KB 
	private static RecordFileEntity recordFileEntity = null;
	
	public OfflineFileSegment(RecordFileEntity rf){
		recordFileEntity = rf;
	}
	
	public OfflineFileSegment(){
		
	}
	
	public static ArrayList<FileSegmentEntity> splitRecordFile(RecordFileEntity rf){
		recordFileEntity = rf;
		return splitRecordFile();
	}
	
	public static ArrayList<FileSegmentEntity> splitRecordFile(){
		ArrayList<FileSegmentEntity> fslist = new ArrayList<FileSegmentEntity>();
		int rsize = 0;
		// A size of 0 is first read from disk. If it is still 0, an empty list is returned. A
		// source that cannot be opened, or a failed write or close, returns null.
		if(recordFileEntity.filesize  == 0l){
			recordFileEntity.filesize = BaseType.getFileSize(recordFileEntity.filepath);
		}
		
		if(recordFileEntity.filesize == 0l){
			return fslist;
		}

		File srcFile = new File(recordFileEntity.filepath);
		byte [] segmentbuf = new byte[FILE_SEGMENT_SIZE];
		long readsize = 0; //读了文件多少
		int segmentindex = 0; //段号
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(srcFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		// A 600 KB file gives reads of 256, 256 and 88 KB, so three segments with indexes 0 to 2.
		while(readsize < recordFileEntity.filesize){
			FileSegmentEntity fs = new FileSegmentEntity();
			//形成一个段结构
			fs.fileid = recordFileEntity.fileid;
			fs.filename = recordFileEntity.filename + "-"+ segmentindex + ".sg";
			fs.filepath = recordFileEntity.filepath + "-"+ segmentindex + ".sg";
			try {
				rsize = fin.read(segmentbuf, 0, FILE_SEGMENT_SIZE);
				if(rsize <= 0){
					break;
				}
				
				// Opens the file in append mode, so an existing file with that name is extended
				// rather than replaced.
				FileOutputStream fout = new FileOutputStream(fs.filepath, true); //append
				try {
					fout.write(segmentbuf, 0, rsize);
					fout.flush();
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				fslist = null;
				break;
			}
			readsize += rsize;
			fs.segmentindex = segmentindex;
			fs.segmentsize = BaseType.getFileSize(fs.filepath);
			fs.md5sum = BaseType.getFileMD5String(fs.filepath);
			fs.uploadflag = 0;
			fslist.add(fs);
			segmentindex++;
		}
		
		try {
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fslist;
	}
}
