/*
 * Lets the user take a photo or pick one from the gallery, then stores the image as a JPEG in the
 * app's cache directory. The layout is shown as a full-width strip along the bottom of the screen.
 * onClick only launches the camera or gallery app. onActivityResult writes the returned image and
 * hands its absolute path back before finishing. Cancel finishes with RESULT_CANCELED; a failed
 * write logs the error and the activity stays open.
 */
package com.beldanor.kgezhiwang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: 拍照或从相册选取, 返回本地文件路径 "photo_path"
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
    /**
     * These codes tell the two replies apart in onActivityResult, where any code other than
     * REQUEST_TAKE is handled as a gallery pick.
     */
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        // Full width and content height; with the bottom gravity set on the next line, the buttons
        // sit along the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.btn_take).setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take:
                // 不传EXTRA_OUTPUT: 相机应用无法写入本应用的私有目录, 取返回的"data"图片
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE);
                break;
            case R.id.btn_pick:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery, or a reply with no intent, returns without finishing, so
        // the buttons stay up for another try.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The millisecond timestamp gives each result its own name in the cache directory, and
        // both branches write into this file.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The camera reply holds a Bitmap, which is compressed here as JPEG at quality 90.
                if (requestCode == REQUEST_TAKE) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    // content:// 或 file:// 的图片都复制到缓存文件
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    byte[] buf = new byte[8192];
                    try {
                        // read returns -1 at end of stream, which ends the copy; each pass writes
                        // only the n bytes that were actually read.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // Closing in finally releases the source stream even when a write throws.
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // No result is set on failure, so the caller receives nothing while the activity stays
            // open; the file may be left partly written.
            e.printStackTrace();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getAbsolutePath()));
        finish();
    }
}
