/*
 * Shows one reusable dialog whose visible panel depends on the static TAG: a permission panel, a
 * resolution panel or a photo panel. From there it launches the camera or a gallery picker for the
 * owning Activity. showDialog stores the file name and request codes, looks up the dialog's views,
 * picks the panel, wires click handlers through setListener and shows the dialog. onClick then
 * either dismisses the dialog or starts the matching activity for result, so results reach the
 * Activity under the request codes passed to showDialog.
 */
package com.valvivio.video.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miteto.roadmonitor.R;

import java.io.File;
import java.util.HashMap;

/**
* 调用系统摄像机及从本地选择图片
*/
public class PhotoSelTaker implements View.OnClickListener {

	public static final String PERMISSION = "permission";
	public static final String RES = "res";
	public static final String TAKEPHOTO = "takephoto";
	/**
	 * Read by the switch in showDialog. A switch on a null String throws NullPointerException, so
	 * TAG must be set first. Any value other than the three constants leaves every panel as the
	 * layout declares it.
	 */
	public static String TAG;
	private Activity mActivity;
	private View other_view, permission_container, res_container,
			ll_takePhoto;
	private TextView tv_finish, high_res, common_res;
	private RadioButton limit_public_rb, limit_private_rb;
	private Button take_photo, select_local_img, btn_cancel;
	private int requestCodeCamera, requestCodeImage;
	private String imageFileName;
	private CustomDialog mCustomDialog;

	private HashMap<Integer, Camera.Size> resolutions;

	public PhotoSelTaker(Activity activity) {
		mActivity = activity;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeCamera) {

		}
	}

	public void showDialog(String imageFileName, int requestCodeCamera,
			int requestCodeImage) {// 自定义Dialog
		// The dialog is built once and reused, but its views are looked up again on every call.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(mActivity, R.layout.dialog_layout,
					R.style.MyDialogStyle);
		}
		this.imageFileName = imageFileName;
		this.requestCodeCamera = requestCodeCamera;
		this.requestCodeImage = requestCodeImage;

		other_view = mCustomDialog.findViewById(R.id.other_view);
		permission_container = mCustomDialog
				.findViewById(R.id.permission_container);
		tv_finish = (TextView) mCustomDialog.findViewById(R.id.tv_finish);
		limit_public_rb = (RadioButton) mCustomDialog
				.findViewById(R.id.limit_public_rb);
		limit_private_rb = (RadioButton) mCustomDialog
				.findViewById(R.id.limit_private_rb);

		res_container = mCustomDialog.findViewById(R.id.res_container);
		high_res = (TextView) mCustomDialog.findViewById(R.id.high_res);
		common_res = (TextView) mCustomDialog.findViewById(R.id.common_res);

		ll_takePhoto = mCustomDialog.findViewById(R.id.ll_takePhoto);
		take_photo = (Button) mCustomDialog.findViewById(R.id.take_photo);
		select_local_img = (Button) mCustomDialog
				.findViewById(R.id.select_local_img);
		btn_cancel = (Button) mCustomDialog.findViewById(R.id.btn_cancel);

		switch (PhotoSelTaker.TAG) {
		case PhotoSelTaker.PERMISSION:
			permission_container.setVisibility(View.VISIBLE);
			res_container.setVisibility(View.GONE);
			ll_takePhoto.setVisibility(View.GONE);
			break;
		case PhotoSelTaker.RES:
			permission_container.setVisibility(View.GONE);
			res_container.setVisibility(View.VISIBLE);
			ll_takePhoto.setVisibility(View.GONE);
			break;
		case PhotoSelTaker.TAKEPHOTO:
			permission_container.setVisibility(View.GONE);
			res_container.setVisibility(View.GONE);
			ll_takePhoto.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Listeners go only on other_view and the three buttons; the radio buttons and resolution
		// TextViews get none here.
		setListener();
		mCustomDialog.show();
		CustomDialog.setDialogWidthFillParent(mActivity, mCustomDialog);
	}

	public void setListener() {
		other_view.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		select_local_img.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			mCustomDialog.dismiss();
			break;
		case R.id.select_local_img:
			// The dialog stays open after either launch; only cancel and other_view dismiss it.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			mActivity.startActivityForResult(intentFromGallery, requestCodeImage);
			break;
		case R.id.take_photo:
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// An output file on external storage is requested only when that storage is mounted;
			// otherwise the camera starts without EXTRA_OUTPUT.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
										imageFileName)));
			}
			mActivity.startActivityForResult(intentFromCapture, requestCodeCamera);
			break;
		// Tapping other_view closes the dialog just as cancel does.
		case R.id.other_view:
			mCustomDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
