/*
 * Debug screen that shows the device software and firmware versions passed to start and lets the
 * user pick a file to hash with MD5 or to unzip. Each button sets selectedMode and opens the
 * system picker. onActivityResult resolves the returned Uri to a file path and branches on that
 * mode.
 */
package com.zentalix.kyupgrade.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.thinkerride.service.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.ZipUtils;
import unnamed.UriUtils;

public class Md5Activity  extends AppCompatActivity {
    public TextView md5TextView;
    public TextView versionTextView;
    public int selectedMode; // 0 表示计算文件md5   1 表示解压

    /**
     * Reads the file in 1024-byte chunks and returns the 32-character lowercase hex digest, or
     * null after a toast when the file cannot be read.
     */
    public String computeMd5(String path) {
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            byte[] md5Bytes = md5.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : md5Bytes) {
                // %02x prints a byte unsigned with two digits, e.g. -1 becomes ff and 10 becomes
                // 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件获取失败：" + path, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void onMd5ButtonClick(View v) {
        // selectedMode must be set before the picker opens, because it is read only after the
        // picker returns.
        selectedMode = 0;
        openFilePicker();
    }

    private void onZipButtonClick(View v) {
        selectedMode = 1;
        openFilePicker();
    }

    public static void start(Context context, String deviceSoftVer, String deviceFirmwareVer) {
        Intent intent = new Intent(context, Md5Activity.class);
        intent.putExtra("sys", deviceSoftVer);
        intent.putExtra("firSys", deviceFirmwareVer);
        context.startActivity(intent);
    }

    public void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 10005 is the request code that onActivityResult matches.
        startActivityForResult(intent, 10005);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through with nothing shown.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();
            if (uri != null) {
                // Only Uris that UriUtils can map to a file path are handled; others get a toast.
                String path = UriUtils.getPath(this, uri);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (selectedMode == 0) {
                            // A null digest leaves the text view empty.
                            md5TextView.setText(computeMd5(path));
                        } else  {
                            // Unzips next to the archive, into its parent directory.
                            ZipUtils.unzip(file, file.getParent());
                        }
                    } else {
                        Toast.makeText(this, "文件不存在：" + path, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "文件获取失败：", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);

        md5TextView = findViewById(R.id.md5);
        versionTextView = findViewById(R.id.version_tv);

        findViewById(R.id.btn).setOnClickListener(this::onMd5ButtonClick);
        findViewById(R.id.btn_zip).setOnClickListener(this::onZipButtonClick);

        Intent intent = getIntent();
        String oldDeviceSoftVer = intent.getStringExtra("sys");
        String deviceFirSysVer = intent.getStringExtra("firSys");

        // A missing extra is concatenated as the text null.
        versionTextView.setText("软件版本：" + oldDeviceSoftVer + "\n固件版本：" + deviceFirSysVer);
    }
}
