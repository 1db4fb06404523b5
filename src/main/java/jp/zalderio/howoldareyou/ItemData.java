/*
 * Holds one saved photo: its file name, its decoded bitmap and the file's last-modified time,
 * which the app treats as the birthday. Fields are set only by the constructor.
 */
package jp.zalderio.howoldareyou;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.Date;

public class ItemData {
    private String fileName = null;
    private Bitmap photo = null;
    private Date modifiedDate = null;

    public String getFileName() {
        return fileName;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public ItemData(String fileName, Bitmap photo, Date modifiedDate) {
        this.fileName = fileName;
        this.photo = photo;
        this.modifiedDate = modifiedDate;
    }

    public class ItemDataComparator implements Comparator<ItemData> {
        public int compare(ItemData left, ItemData right) {
            // Orders by modified date, oldest first. A null date on either side throws
            // NullPointerException.
            return left.modifiedDate.compareTo(right.modifiedDate);
        }
    }
}
