/*
 * Sends one file to an upload URL as a multipart POST with its md5sum, fileid, appkey and file
 * name, and posts UPLOAD_FILE_SUCCESS or UPLOAD_FILE_FAILURE to the given Handler. The URL and
 * file are set through the constructor or setUploadInfo before run, and isNetworkError is read by
 * the caller after a failure.
 */
package com.valvivio.video.offline.UploadFile;

import android.os.Handler;

import com.valvivio.video.offline.general.FileEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFileThread implements Runnable {
	public static final int							UPLOAD_FILE_SUCCESS = 1;
	public static final int							UPLOAD_FILE_FAILURE = 2;

	public static final String						UPLOAD_FILE_SECKEY = "YOUR_APP_KEY";

	private Handler									uploadHandler;
	private String									uploadUrl;
	private FileEntity								fileEntity = null;


	public boolean									isNetworkError = false;

	/**
	 * Static, so only one upload runs at a time across all instances; a run that starts while
	 * another is active does nothing.
	 */
	private static final AtomicBoolean				isRunning = new AtomicBoolean(false);

	public UploadFileThread(Handler h) {
		uploadHandler = h;
	}

	public UploadFileThread(Handler h, String url, FileEntity fe) {
		uploadHandler = h;
		uploadUrl = url;
		fileEntity = fe;
	}

	@Override
	public void run() {
		// Cleared at the start of every run so a previous failure does not carry over to this
		// upload.
		isNetworkError = false;
		if (isRunning.compareAndSet(false, true)) {
			uploadFile();

			isRunning.set(false);
		}
	}

	public void uploadFile() {
		File file = new File(fileEntity.filepath);

		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("md5sum", fileEntity.md5sum);
			params.put("fileid", fileEntity.fileid);
			params.put("appkey", UPLOAD_FILE_SECKEY);
			params.put("filename", file.getName());

			FormFile formfile = new FormFile(file.getName(), file, "files", "video/sg");

			SocketHttpRequester.post(uploadUrl, params, formfile);
			uploadHandler.sendEmptyMessage(UPLOAD_FILE_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();

			// Any exception from the POST counts as a failure and sets isNetworkError before the
			// failure message is sent.
			isNetworkError = true;
			uploadHandler.sendEmptyMessage(UPLOAD_FILE_FAILURE);
		}
	}

	public void setUploadInfo(String url, FileEntity fe) {
		uploadUrl = url;
		fileEntity = fe;
	}
}
