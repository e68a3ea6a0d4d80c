/*
 * Stores recorded files and their upload segments in a local SQLite database with two tables: one
 * row per file, unique by fileid, and any number of segment rows linked to it by fileid. The
 * state-change methods rewrite a file's row with one upload state and give all of that file's
 * segments the same state. Segment updates recount how many of a file's segments are uploaded and
 * store that in the file row's uploadcount. List queries page with "limit offset,count" and build
 * entities by fixed column position. Any schema version change drops both tables and recreates
 * them empty.
 */
package com.valvivio.video.offline.general;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class OfflineFileDatabase extends SQLiteOpenHelper {
	private static String OFFLINE_FILEDB_NAME = "d_offline_file";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every stored file and segment row.
	 */
	private static int OFFLINE_FILEDB_VERSION = 9;
	private static String OFFLINE_TABLE_LOCALFILE_NAME = "t_local_file";
	private static String OFFLINE_TABLE_SEGMENT_NAME = "t_file_segment";
	public OfflineFileDatabase(Context context) {
		super(context, OFFLINE_FILEDB_NAME, null, OFFLINE_FILEDB_VERSION);
	}
	
	/**
	 * Upload states stored in the uploadflag column of both tables. LOCAL_FILE is 0, the same as
	 * the column default, so a row inserted without a flag counts as local.
	 */
	public static final int LOCAL_FILE = 0;
	public static final int UPLOADING_FILE = 1;
	public static final int UPLOADED_FILE = 2;
	public static final int ERROR_FILE = 3;
	
	/**
	 * The fileid column is unique, so inserting a second row with an existing fileid makes execSQL
	 * throw. The id column is filled by autoincrement, and the list queries use it to sort newest
	 * first.
	 */
	public void insertRecordFile(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL("insert into " + OFFLINE_TABLE_LOCALFILE_NAME + "(fileid, filename, filesize, createtime, uploadflag, md5sum, segmentcount, filepath, thumbpath, title, gps_latitude, gps_longitude, address, uploadcount) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{rf.fileid, rf.filename, rf.filesize, rf.createtime, rf.uploadflag, rf.md5sum,
				rf.segmentcount, rf.filepath, rf.thumbpath, rf.title, rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount});
	}
	
	/**
	 * Rewrites every stored column except uploadflag and id in the row matching rf.fileid. An
	 * unknown fileid updates nothing and raises no error.
	 */
	public void updateRecordFileInfo(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set " + 
					"filesize=?, createtime=?, md5sum=?, segmentcount=?," +
					"filepath=?, thumbpath=?, filename=?, title=?," + 
					"gps_latitude=?, gps_longitude=?, address=?, uploadcount=? where fileid=?", 
					new Object[]{rf.filesize, rf.createtime, rf.md5sum, 
									rf.segmentcount, rf.filepath, rf.thumbpath, rf.filename, rf.title,
									rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount, rf.fileid});
	}
	
	/**
	 * Sets the flag on the caller's object first, so the object and the row agree after the
	 * update. The second statement then marks every segment of the file as ERROR_FILE. The two
	 * statements run separately, not as one transaction.
	 */
	public void updateRecordFile2Error(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		rf.uploadflag = ERROR_FILE;
		mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set " + 
				"filesize=?, createtime=?," + 
				" uploadflag=?, md5sum=?, segmentcount=?," +
				"filepath=?, thumbpath=?, filename=?, title=?," + 
				"gps_latitude=?, gps_longitude=?, address=?, uploadcount=? where fileid=?", 
				new Object[]{rf.filesize, rf.createtime, rf.uploadflag, rf.md5sum, 
								rf.segmentcount, rf.filepath, rf.thumbpath, rf.filename,rf.title,
								rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount, rf.fileid});
		
		mdb.execSQL(" update " + OFFLINE_TABLE_SEGMENT_NAME +" set uploadflag=? where fileid=?", 
				new Object[]{ERROR_FILE, rf.fileid});
	}
	
	/**
	 * Same pattern as updateRecordFile2Error with UPLOADING_FILE. The current flag is not checked,
	 * so a file in any state becomes uploading.
	 */
	public void updateRecordFileFromLocal2Uploading(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		rf.uploadflag = UPLOADING_FILE;
		mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set " + 
				"filesize=?, createtime=?," + 
				" uploadflag=?, md5sum=?, segmentcount=?," +
				"filepath=?, thumbpath=?, filename=?, title=?," + 
				"gps_latitude=?, gps_longitude=?, address=?, uploadcount=? where fileid=?", 
				new Object[]{rf.filesize, rf.createtime, rf.uploadflag, rf.md5sum, 
								rf.segmentcount, rf.filepath, rf.thumbpath, rf.filename,rf.title,
								rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount, rf.fileid});
		
		mdb.execSQL(" update " + OFFLINE_TABLE_SEGMENT_NAME +" set uploadflag=? where fileid=?", 
				new Object[]{UPLOADING_FILE, rf.fileid});
	}
	
	/**
	 * Same pattern with UPLOADED_FILE for the file row and all of its segments, whatever state
	 * they were in.
	 */
	public void updateRecordFileFromUploading2Uploaded(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		rf.uploadflag = UPLOADED_FILE;
		mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set " + 
				"filesize=?, createtime=?," + 
				" uploadflag=?, md5sum=?, segmentcount=?," +
				"filepath=?, thumbpath=?, filename=?, title=?," + 
				"gps_latitude=?, gps_longitude=?, address=?, uploadcount=? where fileid=?", 
				new Object[]{rf.filesize, rf.createtime, rf.uploadflag, rf.md5sum, 
								rf.segmentcount, rf.filepath, rf.thumbpath, rf.filename,rf.title,
								rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount, rf.fileid});
		
		mdb.execSQL(" update " + OFFLINE_TABLE_SEGMENT_NAME +" set uploadflag=? where fileid=?", 
				new Object[]{UPLOADED_FILE, rf.fileid});
	}
	
	/**
	 * Same pattern with LOCAL_FILE. It puts the file and all its segments back to the state a new
	 * recording has.
	 */
	public void updateRecordFileFromUploading2Local(RecordFileEntity rf){
		SQLiteDatabase mdb = getWritableDatabase();
		rf.uploadflag = LOCAL_FILE;
		mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set " + 
				"filesize=?, createtime=?," + 
				" uploadflag=?, md5sum=?, segmentcount=?," +
				"filepath=?, thumbpath=?, filename=?, title=?," + 
				"gps_latitude=?, gps_longitude=?, address=?, uploadcount=? where fileid=?", 
				new Object[]{rf.filesize, rf.createtime, rf.uploadflag, rf.md5sum, 
								rf.segmentcount, rf.filepath, rf.thumbpath, rf.filename,rf.title,
								rf.gps_latitude, rf.gps_longitude, rf.address, rf.uploadcount, rf.fileid});
		
		mdb.execSQL(" update " + OFFLINE_TABLE_SEGMENT_NAME +" set uploadflag=? where fileid=?", 
				new Object[]{LOCAL_FILE, rf.fileid});
	}
	
	/**
	 * Returns null when no row has this fileid. The cursor indexes 0 to 13 follow the order of the
	 * select list, so the list and the getters must change together.
	 */
	public RecordFileEntity selectRecordFile(String fileid){
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select filename,filesize,createtime,uploadflag,md5sum," +
									"segmentcount,filepath,thumbpath,fileid,title,gps_latitude, gps_longitude, address, uploadcount"
				+ " from " + OFFLINE_TABLE_LOCALFILE_NAME + " where fileid = ?", new String[]{fileid});
		RecordFileEntity rf = null;
		if(cursor.moveToNext()){
			rf = new RecordFileEntity();
			rf.filename = cursor.getString(0);
			rf.filesize = cursor.getInt(1);
			rf.createtime = cursor.getString(2);
			rf.uploadflag = cursor.getInt(3);
			rf.md5sum = cursor.getString(4);
			rf.segmentcount = cursor.getInt(5);
			rf.filepath = cursor.getString(6);
			rf.thumbpath = cursor.getString(7);
			rf.fileid = cursor.getString(8);
			rf.title = cursor.getString(9);
			rf.gps_latitude = cursor.getDouble(10);
			rf.gps_longitude = cursor.getDouble(11);
			rf.address = cursor.getString(12);
			rf.uploadcount = cursor.getInt(13);
		}
		cursor.close();
		return rf;
	}
	
	public ArrayList<RecordFileEntity> selectLocalRecordFile(int startindex, int maxResult){
		return selectRecordFile(LOCAL_FILE, startindex, maxResult);
	}
	
	public ArrayList<RecordFileEntity> selectUploadingRecordFile(int startindex, int maxResult){
		return selectRecordFile(UPLOADING_FILE, startindex, maxResult);
	}
	
	
	public ArrayList<RecordFileEntity> selectUploadedRecordFile(int startindex, int maxResult){
		return selectRecordFile(UPLOADED_FILE, startindex, maxResult);
	}
	
	/**
	 * Returns files that are uploading or uploaded. Sorting on uploadflag ascending puts uploading
	 * (1) before uploaded (2), and within each group newest id comes first. "limit ?,?" is offset
	 * then count: startindex 20 and maxResult 10 give rows 21 to 30 of that order.
	 */
	public ArrayList<RecordFileEntity> selectUploadRecordFile(int startindex, int maxResult){
		ArrayList<RecordFileEntity> rfs = new ArrayList<RecordFileEntity>();
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select filename,filesize,createtime,uploadflag,md5sum," +
				"segmentcount,filepath,thumbpath,fileid,title,gps_latitude, gps_longitude, address, uploadcount"
				+ " from " + OFFLINE_TABLE_LOCALFILE_NAME + " where uploadflag = ? or uploadflag = ? " +
																"order by uploadflag asc, id desc limit ?,?", 
				new String[]{String.valueOf(UPLOADING_FILE), 
					String.valueOf(UPLOADED_FILE),
					String.valueOf(startindex), String.valueOf(maxResult)});
		while(cursor.moveToNext()){
			RecordFileEntity rf = new RecordFileEntity();
			rf.filename = cursor.getString(0);
			rf.filesize = cursor.getInt(1);
			rf.createtime = cursor.getString(2);
			rf.uploadflag = cursor.getInt(3);
			rf.md5sum = cursor.getString(4);
			rf.segmentcount = cursor.getInt(5);
			rf.filepath = cursor.getString(6);
			rf.thumbpath = cursor.getString(7);
			rf.fileid = cursor.getString(8);
			rf.title = cursor.getString(9);
			rf.gps_latitude = cursor.getDouble(10);
			rf.gps_longitude = cursor.getDouble(11);
			rf.address = cursor.getString(12);
			rf.uploadcount = cursor.getInt(13);
			rfs.add(rf);
		}
		cursor.close();
		return rfs;
	}
	
	/**
	 * Like selectUploadRecordFile, but local files (0) are included and listed first. Rows in
	 * ERROR_FILE state are never returned.
	 */
	public ArrayList<RecordFileEntity> selectLocalFile(int startindex, int maxResult){
		ArrayList<RecordFileEntity> rfs = new ArrayList<RecordFileEntity>();
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select filename,filesize,createtime,uploadflag,md5sum," +
				"segmentcount,filepath,thumbpath,fileid,title,gps_latitude, gps_longitude, address, uploadcount"
				+ " from " + OFFLINE_TABLE_LOCALFILE_NAME + " where uploadflag = ? or uploadflag = ? or uploadflag = ? " +
																"order by uploadflag asc, id desc limit ?,?", 
				new String[]{String.valueOf(LOCAL_FILE), 
					String.valueOf(UPLOADING_FILE), 
					String.valueOf(UPLOADED_FILE),
					String.valueOf(startindex), String.valueOf(maxResult)});
		while(cursor.moveToNext()){
			RecordFileEntity rf = new RecordFileEntity();
			rf.filename = cursor.getString(0);
			rf.filesize = cursor.getInt(1);
			rf.createtime = cursor.getString(2);
			rf.uploadflag = cursor.getInt(3);
			rf.md5sum = cursor.getString(4);
			rf.segmentcount = cursor.getInt(5);
			rf.filepath = cursor.getString(6);
			rf.thumbpath = cursor.getString(7);
			rf.fileid = cursor.getString(8);
			rf.title = cursor.getString(9);
			rf.gps_latitude = cursor.getDouble(10);
			rf.gps_longitude = cursor.getDouble(11);
			rf.address = cursor.getString(12);
			rf.uploadcount = cursor.getInt(13);
			rfs.add(rf);
		}
		cursor.close();
		return rfs;
	}
	
	/**
	 * Sums three separate count queries, one per state. The total matches the rows selectLocalFile
	 * can page through, so error files are left out.
	 */
	public int selectLocalFileCount(){
		return selectRecordFileCount(UPLOADING_FILE) + selectRecordFileCount(LOCAL_FILE) + selectRecordFileCount(UPLOADED_FILE);
	}
	
	/**
	 * count(*) always yields exactly one row, so the loop reads it once. A flag with no rows gives
	 * 0.
	 */
	public int selectRecordFileCount(int flag){
		 int count = 0;
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select count(*) from " 
										+ OFFLINE_TABLE_LOCALFILE_NAME + " where uploadflag = ?", new String[]{String.valueOf(flag)});
		while(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Pages through the files of a single state, newest id first. selectLocalRecordFile,
	 * selectUploadingRecordFile and selectUploadedRecordFile all route through this method.
	 */
	public ArrayList<RecordFileEntity> selectRecordFile(int flag, int startindex, int maxResult){
		ArrayList<RecordFileEntity> rfs = new ArrayList<RecordFileEntity>();
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select filename,filesize,createtime,uploadflag,md5sum," +
				"segmentcount,filepath,thumbpath,fileid,title,gps_latitude, gps_longitude, address, uploadcount" 
				+ " from " + OFFLINE_TABLE_LOCALFILE_NAME + " where uploadflag = ? order by id desc limit ?,?", 
				new String[]{String.valueOf(flag), String.valueOf(startindex), String.valueOf(maxResult)});
		while(cursor.moveToNext()){
			RecordFileEntity rf = new RecordFileEntity();
			rf.filename = cursor.getString(0);
			rf.filesize = cursor.getInt(1);
			rf.createtime = cursor.getString(2);
			rf.uploadflag = cursor.getInt(3);
			rf.md5sum = cursor.getString(4);
			rf.segmentcount = cursor.getInt(5);
			rf.filepath = cursor.getString(6);
			rf.thumbpath = cursor.getString(7);
			rf.fileid = cursor.getString(8);
			rf.title = cursor.getString(9);
			rf.gps_latitude = cursor.getDouble(10);
			rf.gps_longitude = cursor.getDouble(11);
			rf.address = cursor.getString(12);
			rf.uploadcount = cursor.getInt(13);
			rfs.add(rf);
		}
		cursor.close();
		return rfs;
	}
	
	/**
	 * Removes only the file row. Its segment rows stay until deleteFileSegment is called with the
	 * same fileid.
	 */
	public void deleteRecordFile(String fileid){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL("delete from " + OFFLINE_TABLE_LOCALFILE_NAME + " where fileid=?", new Object[]{fileid});
	}
	
	/**
	 * The segment table has no unique constraint on fileid and segmentindex. Inserting the same
	 * segment twice therefore stores two rows, and updateFileSegmentInfo later changes both of
	 * them.
	 */
	public void insertFileSegment(FileSegmentEntity fs){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL("insert into " + OFFLINE_TABLE_SEGMENT_NAME + "(fileid, filename, segmentindex, segmentsize, uploadflag, md5sum, filepath) values (?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{fs.fileid, fs.filename, fs.segmentindex, fs.segmentsize, fs.uploadflag, fs.md5sum,
						fs.filepath});
	}
	
	/**
	 * Updates the segment found by fileid plus segmentindex, then recounts. The count query runs
	 * after the update, so it already sees this segment's new flag. For example, 4 segments of
	 * which 3 are UPLOADED_FILE store uploadcount 3 in the file row.
	 */
	public void updateFileSegmentInfo(FileSegmentEntity fs){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL(" update " + OFFLINE_TABLE_SEGMENT_NAME +" set " + 
					"segmentsize=?, uploadflag=?, md5sum=?, filepath=?, filename=? where fileid=? and segmentindex =?", 
					new Object[]{fs.segmentsize, fs.uploadflag, fs.md5sum, fs.filepath, fs.filename, 
									fs.fileid, fs.segmentindex});
		int uploadcount = 0;
		Cursor cursor = getReadableDatabase().rawQuery("select count(*)"
				+ " AS uploadcount from " + OFFLINE_TABLE_SEGMENT_NAME + " where fileid = ? and uploadflag = ?",
				new String[]{fs.fileid, String.valueOf(UPLOADED_FILE)});
		// A count query always returns a row, so this branch always writes uploadcount, including
		// 0.
		if(cursor.moveToNext()){
			uploadcount = cursor.getInt(0);
			BaseType.log("uploadcount is /////" + uploadcount);
			mdb.execSQL(" update " + OFFLINE_TABLE_LOCALFILE_NAME +" set uploadcount=? where fileid=?", 
					new Object[]{uploadcount, fs.fileid});
		}
		cursor.close();
	}
	
	/**
	 * There is no order by, so rows come back in SQLite's scan order. Callers must not assume the
	 * list is sorted by segmentindex.
	 */
	public ArrayList<FileSegmentEntity> selectFileSegment(String fileid, int startindex, int maxResult){
		ArrayList<FileSegmentEntity> rfs = new ArrayList<FileSegmentEntity>();
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select fileid, segmentindex, segmentsize, uploadflag, md5sum, filepath, filename" 
										+ " from " + OFFLINE_TABLE_SEGMENT_NAME + " where fileid = ? limit ?,?", 
										new String[]{fileid, String.valueOf(startindex), String.valueOf(maxResult)});
		while(cursor.moveToNext()){
			FileSegmentEntity fs = new FileSegmentEntity();
			fs.fileid = cursor.getString(0);
			fs.segmentindex = cursor.getInt(1);
			fs.segmentsize = cursor.getInt(2);
			fs.uploadflag = cursor.getInt(3);
			fs.md5sum = cursor.getString(4);
			fs.filepath = cursor.getString(5);
			fs.filename = cursor.getString(6);
			rfs.add(fs);
		}
		cursor.close();
		return rfs;
	}
	
	/**
	 * Fills the caller's rf with the oldest uploading file, the one with the lowest id, then
	 * returns all of that file's segments. rf must not be null. If no file is uploading, the
	 * method returns null and leaves rf unchanged. A file with no segments gives an empty list.
	 */
	public ArrayList<FileSegmentEntity> selectUploadingFileSegment(RecordFileEntity rf){
		SQLiteDatabase mdb = getReadableDatabase();
		Cursor cursor = mdb.rawQuery("select filename,filesize,createtime,uploadflag,md5sum," +
				"segmentcount,filepath,thumbpath,fileid,title,gps_latitude, gps_longitude, address, uploadcount" 
				+ " from " + OFFLINE_TABLE_LOCALFILE_NAME + " where uploadflag = ? order by id asc limit 1", 
				new String[]{String.valueOf(UPLOADING_FILE)});
		if(cursor.moveToNext()){
			rf.filename = cursor.getString(0);
			rf.filesize = cursor.getInt(1);
			rf.createtime = cursor.getString(2);
			rf.uploadflag = cursor.getInt(3);
			rf.md5sum = cursor.getString(4);
			rf.segmentcount = cursor.getInt(5);
			rf.filepath = cursor.getString(6);
			rf.thumbpath = cursor.getString(7);
			rf.fileid = cursor.getString(8);
			rf.title = cursor.getString(9);
			rf.gps_latitude = cursor.getDouble(10);
			rf.gps_longitude = cursor.getDouble(11);
			rf.address = cursor.getString(12);
			rf.uploadcount = cursor.getInt(13);
		}else{
			BaseType.log("No Record File for uploading");
			cursor.close();
			return null;
		}
		cursor.close();
		
		cursor = mdb.rawQuery("select fileid, segmentindex, segmentsize, uploadflag, md5sum, filepath, filename" 
				+ " from " + OFFLINE_TABLE_SEGMENT_NAME + " where fileid = ?", 
				new String[]{rf.fileid});
		ArrayList<FileSegmentEntity> fsl = new ArrayList<FileSegmentEntity>();
		while(cursor.moveToNext()){
			FileSegmentEntity fs = new FileSegmentEntity();
			fs.fileid = cursor.getString(0);
			fs.segmentindex = cursor.getInt(1);
			fs.segmentsize = cursor.getInt(2);
			fs.uploadflag = cursor.getInt(3);
			fs.md5sum = cursor.getString(4);
			fs.filepath = cursor.getString(5);
			fs.filename = cursor.getString(6);
			fsl.add(fs);
		}
		cursor.close();
		return fsl;
	}

	/**
	 * Deletes every segment row of the file. Segment files on disk are not touched here.
	 */
	public void deleteFileSegment(String fileid){
		SQLiteDatabase mdb = getWritableDatabase();
		mdb.execSQL("delete from " + OFFLINE_TABLE_SEGMENT_NAME + " where fileid=?", new Object[]{fileid});
	}

	/**
	 * Called by SQLiteOpenHelper only when the database does not exist yet, and again from
	 * onUpgrade. The defaults of 0 mean a new row starts in the LOCAL_FILE state with no uploaded
	 * segments.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_LOCALFILE_NAME + 
							"(id integer primary key autoincrement, " +
							"fileid varchar(64) unique, " +
							"title text, " +
							"filename varchar(64), " +
							"filesize int, " +
							"createtime datetime, " +
							"uploadflag int default 0, " +
							"md5sum varchar(64), " +
							"segmentcount int default 0, " +
							"filepath varchar(512), " +
							"thumbpath varchar(512), " +
							"gps_latitude double default 0.0, " +
							"gps_longitude double default 0.0, " +
							"address text, " +
							"uploadcount int default 0);";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_SEGMENT_NAME + 
				"(id integer primary key autoincrement, " +
				"fileid varchar(64), " +
				"filename varchar(64), " +
				"segmentindex int, " +
				"segmentsize int default 0, " +
				"uploadflag int default 0, " +
				"md5sum varchar(64), " +
				"filepath varchar(512));";
		db.execSQL(sql);
	}

	/**
	 * Runs for any version increase, whatever oldVersion is. All rows are discarded rather than
	 * migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_TABLE_LOCALFILE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_TABLE_SEGMENT_NAME);
		onCreate(db);
	}

}
