/*
 * Runs a polling loop that uploads the pending segments of one recording and then asks the server
 * to merge them into one file. Each pass queries the database for uploading segments, sends the
 * first segment whose uploadflag is 1 through UploadFileThread, and continues on each success
 * message until no segment is waiting; it then calls the merge API. isUploading keeps the loop
 * from starting a new pass until the chain ends in success, failure or merge. Database flags are
 * updated on each step, so an interrupted upload resumes from the first segment not marked as
 * uploaded.
 */
package com.valvivio.video.offline.UploadFile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileEntity;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class OfflineUploadThread implements Runnable {
	private OfflineFileDatabase                fileDatabase = null;
	/**
	 * Static, so the first Activity passed to any instance is kept and later constructor arguments
	 * are ignored.
	 */
	static private Activity                           mainActivity = null;
	private UploadFileThread					uploadFileThread = null;

	private ArrayList<FileSegmentEntity> 		fileSegmentList = null;
	private RecordFileEntity 					recordFileEntity = null;
	private FileSegmentEntity					fileSegmentEntity = null;

	/**
	 * Static, so only the first run call across all instances enters the loop; any later call
	 * returns at once while it runs.
	 */
	private static boolean						isRunning = false;
	/**
	 * True from the start of a pass until the segment chain or the merge reports a result; the
	 * loop waits while it is set.
	 */
	private boolean								isUploading = false;

	public OfflineUploadThread(Activity activity) {
		if (mainActivity == null) {
			mainActivity = activity;
		}
	}

	private void initData() {
		fileDatabase = new OfflineFileDatabase(mainActivity);

		uploadFileThread = new UploadFileThread(uploadHandler);
		recordFileEntity = new RecordFileEntity();
	}

	/**
	 * Created during field initialisation, so this Handler delivers messages on the thread that
	 * constructed this object; that thread needs a Looper. It turns UploadFileThread results into
	 * the next step of the chain.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case UploadFileThread.UPLOAD_FILE_SUCCESS:
					uploadSegmentHandleSuccess();
					break;

				case UploadFileThread.UPLOAD_FILE_FAILURE:
					uploadSegmentHandleFailure();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Receives the merge API result as message 0x100000 for success or 0x100001 for failure,
	 * moving the callback's work onto this Handler's thread.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0x100000:
					mergeFileSuccess();
					break;

				case 0x100001:
					mergeFileFailure();
					break;

				default:
					break;
			}
		}
	};

	protected void startUploadRecordFile() {
		BaseType.log("startUploadRecordFile");

		// find the first segment still waiting for upload
		for (int j = 0; j < fileSegmentList.size(); j++) {
			fileSegmentEntity = fileSegmentList.get(j);
			if (fileSegmentEntity.uploadflag == 1) {
				break;
			}

			fileSegmentEntity = null;
		}

		if (fileSegmentEntity != null) {
			uploadSegment(fileSegmentEntity);
		} else {
			mergeFile(recordFileEntity);
		}
	}

	protected void uploadSegmentHandleSuccess() {
		// Marks the just-sent segment as uploaded in memory and in the database before searching,
		// so the search moves on to the next waiting segment.
		fileSegmentEntity.uploadflag = 2;
		fileDatabase.updateFileSegmentInfo(fileSegmentEntity);

		for (int j = 0; j < fileSegmentList.size(); j++) {
			fileSegmentEntity = fileSegmentList.get(j);
			if (fileSegmentEntity.uploadflag == 1) {
				break;
			}

			fileSegmentEntity = null;
		}

		if (fileSegmentEntity != null) {
			uploadSegment(fileSegmentEntity);
		} else {
			// Reads the record again before merging so a record that is no longer flagged 1, for
			// example after the list screen cancelled it and set it to 0, is not merged and the
			// pass just ends.
			RecordFileEntity fse = fileDatabase.selectRecordFile(recordFileEntity.fileid);
			if (fse != null && fse.uploadflag == 1) {
				mergeFile(recordFileEntity);
			} else {
				isUploading = false;
			}
		}
	}

	protected void uploadSegmentHandleFailure() {
		if (!uploadFileThread.isNetworkError) {
			// Flag 3 marks the record as failed, unless the upload thread reported a network
			// error.
			recordFileEntity.uploadflag = 3;
			fileDatabase.updateRecordFile2Error(recordFileEntity);
		}

		isUploading = false;
	}

	protected void mergeFileSuccess() {
		recordFileEntity.uploadflag = 2;
		// After the merge, every segment counts as uploaded, so uploadcount is set to
		// segmentcount.
		recordFileEntity.uploadcount = recordFileEntity.segmentcount;
		fileDatabase.updateRecordFileFromUploading2Uploaded(recordFileEntity);

		isUploading = false;
	}

	protected void mergeFileFailure() {
		isUploading = false;
	}

	protected void mergeFile(RecordFileEntity rf) {
		String files = "";
		final ArrayList<RecordFileEntity>	rfl = new ArrayList<>();

		// Joins the segment file names with ";" in list order; segments a, b and c give "a;b;c".
		for (int i = 0; i < fileSegmentList.size(); i++) {
			FileSegmentEntity fs = fileSegmentList.get(i);
			if (i > 0) {
				files += ";";
			}
			files += fs.filename;
		}

		String title;
		try {
			title = new String(rf.title.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			title = rf.title;
		}

		String address;
		try {
			address = new String(rf.address.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			address = rf.address;
		}

		ApiHelper.getInstance(mainActivity).fileSegmentMerger(rf.filename, files, rf.md5sum, rf.title, rf.address, new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				Message msg = new Message();
				msg.what = 0x100000;
				httpHandler.sendMessage(msg);

                // Adds one to the cached user's living_count after each successful merge.
                User user = YZBApplication.getUser_2();
                user.setLiving_count(user.getLiving_count() + 1);
			}

			@Override
			public void onFailure(String errinfo) {
				Message msg = new Message();
				msg.what = 0x100001;
				httpHandler.sendMessage(msg);
			}
		});
	}

	protected void uploadSegment(FileSegmentEntity fs) {
		// The same UploadFileThread object is reused for every segment: its target is overwritten
		// and a new Thread runs it, so segments upload one after another.
		uploadFileThread.setUploadInfo(ApiConstant.UPLOAD_FILE_SEGMENT(),
                new FileEntity(fs.filename, fs.filepath, fs.md5sum));

		new Thread(uploadFileThread).start();
	}

	@Override
	public void run() {
		if (!isRunning) {
			isRunning = true;

			initData();

			BaseType.log("Try to uplading file");
			// Each wait is at most ten one-second sleeps, checking isRunning before each one, so a
			// pass starts roughly every ten seconds at most.
			while (isRunning) {
				if (isUploading) {
					for (int i = 0; i < 10; i++) {
						if (!isRunning) {
							break;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					continue;
				}

				isUploading = true;
				// The same recordFileEntity object is passed to this query and is then used for
				// the merge and the record status updates.
				fileSegmentList = fileDatabase.selectUploadingFileSegment(recordFileEntity);
				if (fileSegmentList != null) {
					BaseType.log("Uploading fileSegmentList " +
							fileSegmentList.size());

					startUploadRecordFile();
				} else {
					// Nothing to upload: the flag is cleared and the loop waits before querying
					// again.
					isUploading = false;
					for (int i = 0; i < 10; i++) {
						if (!isRunning) {
							break;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			isRunning = false;
		}
	}

}
