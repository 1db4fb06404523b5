/*
 * Stores the app's photos as PNG files in an images folder under the app's private files
 * directory. It also reads and sets each file's last-modified time, which callers use as the
 * photo's birthday. Every method rebuilds the folder path from the context. Until the first save
 * creates the folder, getFileList returns an empty list.
 */
package jp.zalderio.howoldareyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrivateDirectoryAccess {

    private Context context;

    public PrivateDirectoryAccess(Context context) {
        this.context = context;
    }

    // 内部DIR名
    private static final String IMAGE_DIR_NAME = "images";
    // ファイル名の先頭部分
    private static final String IMAGE_FILE_NAME = "birthday";

    // 現在日時をファイル名にして画像を保存
    public void saveImage(Bitmap bitmap) {
        // The name is "birthday", then a 14-digit local timestamp to the second, then ".png". Two
        // saves within the same second get the same name, and the second overwrites the first.
        Date date = new Date(System.currentTimeMillis());
        StringBuilder fileName = new StringBuilder();
        fileName.append(IMAGE_FILE_NAME);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        fileName.append(sdf.format(date));
        fileName.append(".png");

        saveImage(bitmap, fileName.toString());
    }

    public void saveImage(Bitmap bitmap, String fileName) {
        // 保存先ディレクトリ作成
        String dirPath = context.getFilesDir().getPath();
        File imgDir = new File(dirPath + "/" + IMAGE_DIR_NAME);
        // Creates the folder on first use. An existing folder is left as it is.
        imgDir.mkdir();

        // 画像を保存
        FileOutputStream output = null;
        try {
            // FileOutputStream replaces any file of that name. PNG is lossless, so the quality
            // argument has no effect.
            output = new FileOutputStream(imgDir + "/" + fileName);
            // PNG形式、画質100で保存
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public Bitmap loadImage(String fileName) {
        String path = context.getFilesDir().getPath() + "/" + IMAGE_DIR_NAME;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path + "/" + fileName);
        } catch (FileNotFoundException e) {
            L.d("ファイルが見つからない");
        }

        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public boolean deleteImage(String fileName) {

        String path = context.getFilesDir().getPath() + "/" + IMAGE_DIR_NAME;

        File file = new File(path + "/" + fileName);
        // Returns false when nothing was deleted, for example when the file is already gone.
        return file.delete();
    }

    /**
     * 画像保存用フォルダ配下のファイル一覧を取得します。
     */
    public List<String> getFileList() {

        String path = context.getFilesDir().getPath() + "/" + IMAGE_DIR_NAME;
        File dir = new File(path);
        File[] files = dir.listFiles();
        List<String> fileList = new ArrayList<String>();
        // ファイルが存在しなければnullが返ってくるため判定が必要
        if (files != null) {
            for (File file : files) {
                // Only names are returned, in no guaranteed order, and every entry in the folder
                // is listed.
                fileList.add(file.getName());
            }
        }
        return fileList;
    }

    public Date getLastModified(String fileName) {
        String path = context.getFilesDir().getPath() + "/" + IMAGE_DIR_NAME;
        File file = new File(path + "/" + fileName);
        // File.lastModified gives 0 for a missing file, which becomes a Date at the epoch.
        return new Date(file.lastModified());
    }

    public boolean setLastModified(String fileName, Date setDate) {
        String path = context.getFilesDir().getPath() + "/" + IMAGE_DIR_NAME;
        File file = new File(path + "/" + fileName);
        // Returns false when the time cannot be set. A negative time makes File.setLastModified
        // throw IllegalArgumentException instead.
        return file.setLastModified(setDate.getTime());
    }

}
