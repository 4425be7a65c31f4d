/*
 * Base activity for choosing an image. showChooseImageDialog fades in the anchor view and shows a
 * popup whose two buttons come back through onClick: one takes a photo into a fresh file uri, the
 * other picks from the gallery, each after a permission check in ImagePermissions. Results arrive
 * in onActivityResult under code 103 for the camera, 104 for the gallery and 105 for the crop.
 * With source type 0 the image is cropped to 300 by 300; with any other type it is compressed with
 * Luban. Either way, the final path reaches the event bus as a StringHolder after a short delay on
 * the anchor view.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.StringHolder;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.SelectPicPopupWindow;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;

public abstract class ImagePickActivity extends BaseFragmentActivity implements View.OnClickListener {

  /**
   * Uri of the file the camera writes to. createPhotoUri sets it, the code 103 result reads it,
   * and it is saved across recreation.
   */
  Uri photoUri;
  /**
   * Path of the file the crop app was asked to write to, used when the crop result carries no
   * bitmap or uri.
   */
  String cropPath;
  /**
   * Created lazily by showChooseImageDialog. launchCamera and launchGallery dismiss it, so they
   * expect it to exist already.
   */
  SelectPicPopupWindow pickDialog;
  /**
   * A value of 0 sends the picked image through the crop app; any other value sends it to
   * compression.
   */
  int sourceType;

  void onPopupDismissed() {
    fadeOutView();
  }

  void postPathEvent(String path) {
    eventBus.post(new StringHolder(path));
  }

  /**
   * For example, with type 0 a gallery uri goes to launchCrop and its path arrives later under
   * code 105; with type 1 it is compressed right away.
   */
  private void handleSelectedUri(Uri uri) {
    int type = getSourceType();
    if (type == 0) {
      launchCrop(uri);
    } else {
      compressImage(uri);
    }
  }

  /**
   * Resolves the uri to a file, compresses it at Luban's first gear and delivers the compressed
   * file's path. On an error only the stack trace is printed, so no path is delivered.
   */
  private void compressImage(Uri uri) {
    Luban.get(this).putGear(Luban.FIRST_GEAR).load(FileUtil.getFileFromUri(context, uri))
        .setCompressListener(new OnCompressListener() {
          @Override public void onStart() { }
          @Override public void onSuccess(File file) {
            deliverPath(file.getAbsolutePath());
          }
          @Override public void onError(Throwable e) {
            e.printStackTrace();
          }
        }).launch();
  }

  public void setSourceType(int sourceType) {
    this.sourceType = sourceType;
  }

  /**
   * Reached either directly from takePhoto or later through the stored permission callback. The
   * camera app is asked to write to the given uri, which onActivityResult reads back under code
   * 103.
   */
  public void launchCamera(Uri photoUri) {
    pickDialog.dismiss();

    //启动相机程序
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    startActivityForResult(intent, 103);
  }

  public void deliverPath(String path) {
    // Cropped results wait 500 ms before the path is posted and all others wait 10 ms; for
    // example, source type 0 gives 500.
    int delayMillisecond = getSourceType() == 0 ? 500 : 10;
    getAnchorView().postDelayed(DelayedPathRunnable.create(this, path), delayMillisecond);
  }

  public int getSourceType() {
    return sourceType;
  }

  /**
   * Asks the system crop action for a 1:1 image of 300 by 300 pixels, requesting both returned
   * bitmap data and an output file at cropPath.
   */
  public void launchCrop(Uri photoUri) {
    LogUtil.logError("uri=" + photoUri);
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(photoUri, "image/*");
    //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    // outputX outputY 是裁剪图片宽高
    intent.putExtra("outputX", 300);
    intent.putExtra("outputY", 300);
    intent.putExtra("return-data", true);
    //设置保存路径
    File cropFile = FileUtil.createPhotoFile(context);
    // cropPath is set before the crop app starts because the code 105 handler falls back to it.
    cropPath = cropFile.getAbsolutePath();
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(cropFile));
    startActivityForResult(intent, 105);
  }

  public abstract View getAnchorView();

  public void fadeInView() {
    View view = getAnchorView();
    view.setAlpha(0);
    view.animate().alpha(1.0f).setDuration(300).start();
  }

  public void fadeOutView() {
    View view = getAnchorView();
    view.setAlpha(1.0f);
    view.animate().alpha(0f).setDuration(300).start();
  }

  /**
   * Names the file by the current time in milliseconds plus .jpg, then stores the file uri in
   * photoUri for the later camera result and returns it.
   */
  public Uri createPhotoUri() {
    // 指定相机拍摄照片保存地址
    File file = new File(FileUtil.getPicturesDirectory(ImagePickActivity.this),
        System.currentTimeMillis() + ".jpg");
    photoUri = Uri.parse("file://" + file.getAbsolutePath());
    LogUtil.logError("path=" + file.getAbsolutePath());
    return photoUri;
  }

  public void launchGallery() {
    pickDialog.dismiss();
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    startActivityForResult(intent, 104);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.logError("onActivityResult,resultCode:" + resultCode);
    if (resultCode == RESULT_OK) {
      if (requestCode == 103) {
        handleSelectedUri(photoUri);
      } else if (requestCode == 104) {
        // 用户从图库选择图片后
        if (data != null) {
          handleSelectedUri(data.getData());
        }
      } else if (requestCode == 105) {
        LogUtil.logError("crop result data:" + (data == null ? null : data.getData()));
        if (data != null) {
          Bundle bundle = data.getExtras();
          // A "data" bitmap in the extras is saved to a file first. Without one the path comes
          // from the returned uri, and without that from the crop output file.
          Bitmap bitmap = bundle == null ? null : (Bitmap) bundle.getParcelable("data");
          if (bitmap != null) {
            String path = BitmapUtils.saveBitmap(this, bitmap);
            deliverPath(path);
          } else {
            Uri uri = data.getData();
            deliverPath(uri != null ? uri.getPath() : cropPath);
          }
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ImagePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // photoUri and cropPath are saved so that the code 103 and 105 results still have their paths
    // if the system recreates the activity while the camera or crop app is in front.
    outState.putParcelable("photoUri", photoUri);
    outState.putString("cropPath", cropPath);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    photoUri = savedInstanceState.getParcelable("photoUri");
    cropPath = savedInstanceState.getString("cropPath");
  }

  @Override
  public void onClick(View view) {
    // The popup's buttons call back here because SelectPicPopupWindow is created with this
    // activity as its click listener.
    if (view.getId() == R.id.take_photo) {
      // 拍照
      ImagePermissions.takePhoto(this, createPhotoUri());
    } else if (view.getId() == R.id.choose_pic) {
      // 从手机选择图片
      ImagePermissions.pickImage(this);
    }
  }

  public void showChooseImageDialog(View view) {
    ViewUtils.hideKeyboard(view);
    fadeInView();
    // One popup is reused, and its dismiss listener is attached only once, so closing the popup
    // fades the anchor view out.
    if (pickDialog == null) {
      pickDialog = new SelectPicPopupWindow(this, this);
      pickDialog.setOnDismissListener(PopupDismissListener.create(this));
    }
    if (!pickDialog.isShowing()) {
      pickDialog.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
    }
  }
}
