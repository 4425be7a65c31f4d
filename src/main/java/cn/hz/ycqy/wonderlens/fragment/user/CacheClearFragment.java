/*
 * Cache-cleaning screen for two caches: animation files in the gdx cache folder and the Glide
 * image cache. createView wires three ButtonLayouts and starts two background scans on the io
 * scheduler, and each scan pushes one value to the main thread. loadCacheSizes walks the gdx
 * folder into cgFiles and cgCacheSize, while loadCgCache measures the Glide folder into
 * webCacheSize. The clear actions log an analytics size bucket, show a dialog, delete, report the
 * size measured before deleting, and then rerun the scans so the labels and button styles refresh.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.bean.CgFile;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import rx.Subscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheClearFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "清除缓存";


    ButtonLayout clearCgButton, clearPhotoButton, clearAllButton;
    TextView cgCacheText, photoCacheText;

    /**
     * Byte totals from the latest scans; the clear methods read cgCacheSize and webCacheSize for
     * both the analytics bucket and the toast, so these must be measured before deleting.
     */
    long cgCacheSize;
    long photoCacheSize;
    long webCacheSize;

    ListView cacheList;
    /**
     * One entry per direct child of the gdx cache folder; each scanCgFiles run rebuilds the list,
     * and clearCgCache deletes it path by path.
     */
    List<CgFile> cgFiles;

    View dialogView;

    private void loadCgCache() {
        // Measures the Glide cache through loadWebCacheSize and updates the photo row; the size is
        // computed on an io thread and delivered on the main thread.
        rx.Observable.create(subscriber -> loadWebCacheSize((Subscriber) subscriber))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> updatePhotoView((Long) value));
    }

    /**
     * Runs on an io thread. Each child of the folder becomes a CgFile with its path, total size
     * and a display name; the name comes from a base.info JSON file inside the child when present
     * and otherwise from the child's own name. Sizes add onto cgCacheSize, so callers zero it
     * first, as loadCacheSizes does.
     */
    private void scanCgFiles(Subscriber subscriber) {
        String gdxCacheDir = FileUtil.getGdxCacheDir(context);
        // With no cache folder, the list is set to null and true is still emitted, so the view
        // updates with whatever cgCacheSize holds.
        if (gdxCacheDir == null) {
            cgFiles = null;
            subscriber.onNext(true);
        } else {
            File dir = new File(gdxCacheDir);
            cgFiles = new ArrayList<>();
            File[] entries = dir.listFiles();
            // listFiles returns null for a missing or unreadable folder; the empty array treats
            // that the same as an empty folder.
            for (File file : entries == null ? new File[0] : entries) {
                CgFile cgFile = new CgFile();
                cgFile.path = file.getAbsolutePath();
                cgFile.size = FileUtil.getFileSize(file);
                cgCacheSize += cgFile.size;
                File infoFile = new File(file, "base.info");
                if (!infoFile.exists())
                    cgFile.name = file.getName();
                else {
                    try (FileReader reader = new FileReader(infoFile)) {
                        cgFile.name = new Gson().fromJson(reader, CgFile.class).name;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        cgFile.name = file.getName();
                    } catch (IOException e) {
                        // only closing the reader throws this; the name was read
                        e.printStackTrace();
                    }
                }
                cgFiles.add(cgFile);
            }
            subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    private void updateCgView(Boolean hasCache) {
        // The button style depends on the size total, not the emitted flag: zero gets style 0, and
        // anything else gets the formatted size and style 1.
        if (cgCacheSize == 0) {
            clearCgButton.setStyle(0);
        } else {
            cgCacheText.setText(FileUtil.formatFileSize(cgCacheSize));
            clearCgButton.setStyle(1)
                    .setClickAction(this);
        }
    }

    private void updatePhotoView(Long value) {
        // Zero switches the button to style 0; the size text is set either way.
        if (value == 0L)
            clearPhotoButton.setStyle(0);
        photoCacheText.setText(FileUtil.formatFileSize(value));
    }

    private void loadCacheSizes() {
        // Both totals are zeroed because scanCgFiles adds to cgCacheSize rather than assigning it.
        photoCacheSize = 0L;
        cgCacheSize = 0L;
        rx.Observable.create(subscriber -> scanCgFiles((Subscriber) subscriber))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> updateCgView((Boolean) value));
    }

    final void loadWebCacheSize(final Subscriber subscriber) {
        String glideCacheDir = FileUtil.getGlideCacheDir(context);
        if (glideCacheDir == null) {
            // A missing Glide folder reports 0 so the photo row still updates.
            subscriber.onNext(0L);
        } else {
            File dir = new File(glideCacheDir);
            LogUtil.logError("currentThread=" + Thread.currentThread());
            webCacheSize = FileUtil.getFileSize(dir);
            subscriber.onNext(webCacheSize);
            subscriber.onCompleted();
        }
    }

    private void clearWebCache() {
        HashMap arguments = new HashMap<>(1);
        // The bucket comes from the size measured by the last scan, so 60 MB gives "3".
        arguments.put("浏览记录", toSizeLevel(webCacheSize));
        TCAgent.onEvent(context, "my_release_space", "", arguments);
        showClearingDialog();
        FileUtil.clearGlideCache(getContext());
        ((BaseFragmentActivity) getActivity()).dismissDialog();
        ((BaseFragmentActivity) getActivity()).toast("清理成功,共清理" + FileUtil.formatFileSize(webCacheSize) + "缓存");
        // The toast above uses webCacheSize from before the clear; this call then remeasures the
        // cache and refreshes the photo row.
        loadCgCache();
    }

    private void showClearingDialog() {
        // The dialog view is inflated once and reused on later clears.
        if (dialogView == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.view_cache_clearing, null);
        }
        ((BaseFragmentActivity) getActivity()).showDialog(dialogView, 230);
    }


    private void clearCgCache() {
        HashMap arguments = new HashMap<>(1);
        arguments.put("动画文件", toSizeLevel(cgCacheSize));
        TCAgent.onEvent(context, "my_release_space", "", arguments);

        showClearingDialog();
        // Deletes only the entries listed by the last scan, so files added since then stay.
        for (CgFile cgFile : cgFiles) {
            FileUtil.deleteByPath(cgFile.path);
        }
        ((BaseFragmentActivity) getActivity()).dismissDialog();
        ((BaseFragmentActivity) getActivity()).toast("清理成功,共清理" + FileUtil.formatFileSize(cgCacheSize) + "缓存");
        // Set by hand because updateCgView writes this label only for a nonzero total, so after an
        // emptying clear the rescan would leave the old size showing.
        cgCacheText.setText("可以释放 0M空间");
        loadCacheSizes();
    }

    private void clearAllCache() {
        HashMap arguments = new HashMap<>(1);
        arguments.put("清除全部", toSizeLevel(cgCacheSize + webCacheSize));
        TCAgent.onEvent(context, "my_release_space", "", arguments);

        showClearingDialog();
        // Clears both caches through FileUtil rather than through the scanned list; then both
        // scans rerun and refresh the two rows.
        FileUtil.clearGdxCache(getContext());
        FileUtil.clearGlideCache(getContext());
        ((BaseFragmentActivity) getActivity()).dismissDialog();
        cgCacheText.setText("可以释放 0M空间");
        ((BaseFragmentActivity) getActivity()).toast("清理成功,共清理" + FileUtil.formatFileSize(cgCacheSize + webCacheSize) + "缓存");
        loadCgCache();
        loadCacheSizes();
    }

    public static CacheClearFragment newInstance(Bundle args) {
        CacheClearFragment fragment = new CacheClearFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // analytics bucket for a size in bytes, graded by megabytes
    String toSizeLevel(long size) {
        // Integer division gives whole megabytes: 26,214,399 bytes (just under 25 MB) gives 24 and
        // "1", and 62,914,560 bytes (60 MB) gives 60 and "3"; 500 MB and up gives "6".
        size /= 1024 * 1024;
        if (size < 25)
            return "1";
        else if (size < 50)
            return "2";
        else if (size < 100)
            return "3";
        else if (size < 200)
            return "4";
        else if (size < 500)
            return "5";
        else return "6";
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_clear_cache, container, false);
        cgCacheText = (TextView) rootView.findViewById(R.id.cache_cg);
        photoCacheText = (TextView) rootView.findViewById(R.id.cache_photo);
        clearCgButton = (ButtonLayout) rootView.findViewById(R.id.clear_cg);
        clearPhotoButton = (ButtonLayout) rootView.findViewById(R.id.clear_photo);
        clearAllButton = (ButtonLayout) rootView.findViewById(R.id.clear_all);

        clearAllButton.setClickAction(this)
                .setContentText("清除全部缓存")
                .setStyle(7);
        clearCgButton.setContentText("清理").setClickAction(this).setStyle(0);
        clearPhotoButton.setContentText("清理").setClickAction(this).setStyle(1);
        cacheList = (ListView) rootView.findViewById(R.id.listView);
        // Both scans start together and may finish in either order; each one updates only its own
        // row.
        loadCgCache();
        loadCacheSizes();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_photo:
                clearWebCache();
                break;
            case R.id.clear_cg:
                clearCgCache();
                break;
            // The cgClearBtn id triggers the same animation-cache clear as the clear_cg button.
            case R.id.cgClearBtn:
                clearCgCache();
                break;
            case R.id.clear_all:
                clearAllCache();
                break;
        }
    }
}
