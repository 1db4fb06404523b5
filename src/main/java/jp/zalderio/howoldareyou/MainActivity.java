/*
 * Shows every photo saved in the app's private image folder as a grid, treating each file's
 * last-modified time as that person's birthday. Tapping a cell speaks the age from SpeechMessage
 * through Speech. The options menu takes a camera photo that PrivateDirectoryAccess saves. The
 * long-press menu either changes the file's modified time with a date picker or deletes the file
 * after a confirmation dialog. Each change ends by rebuilding itemData, the list the adapter also
 * displays, from the folder. The deleteFileName and targetFileName fields carry the chosen file
 * from the context menu to those dialog callbacks.
 */
package jp.zalderio.howoldareyou;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SpeechProgressListenerInterface {

    /**
     * Shared by reference with the adapter. getItemData rebuilds it in place rather than replacing
     * it, so the adapter keeps seeing the current contents.
     */
    private List<ItemData> itemData = new ArrayList<ItemData>();

    /**
     * Request code for the camera intent. onActivityResult ignores results carrying any other
     * code.
     */
    private static final int RESULT_CAMERA = 1001;

    private PrivateDirectoryAccess pda;

    private SpeechMessage sm;

    private Speech speech;
    private AudioManager am;

    private AdView adViewBanner;

    private DataListAdapter adapter;

    /**
     * Set from the long-pressed cell just before its dialog opens, and read when the user
     * confirms, because the dialog callbacks receive no item of their own.
     */
    private String deleteFileName;
    private String targetFileName;
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AdMob用のApp ID初期化
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        // バナー広告を表示する
        showBannerAds();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Hardware volume keys now adjust the music stream, the same stream checked on tap to
        // decide whether to also show the message as text.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        am = (AudioManager) getSystemService(this.AUDIO_SERVICE);

        speech = new Speech(getApplicationContext());
        speech.setListener(this);

        sm = new SpeechMessage(getApplicationContext());

        pda = new PrivateDirectoryAccess(getApplicationContext());

        GridView gv = findViewById(R.id.listView);

        // The adapter must exist before getItemData runs, since sortItemData sorts through it.
        // pda, created above, must exist by then too.
        adapter = new DataListAdapter(getApplicationContext(), R.layout.list_item, itemData);

        getItemData();

        gv.setAdapter(adapter);

        registerForContextMenu(gv); //registerForContextMenu登録

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's modified date is the birthday. The message gives the years, months
                // and days from it to today.
                ItemData item = (ItemData) parent.getItemAtPosition(position);
                String msg = sm.getMessageFromBirth(item.getModifiedDate());
                speech.speechText(msg);
                // With the music volume at zero the speech cannot be heard, so the same text is
                // shown as a toast as well.
                if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add_file:
                // Without an output URI the camera app returns only a small bitmap in the "data"
                // extra, which onActivityResult saves.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, RESULT_CAMERA);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not examined. A cancelled capture is recognised only by the missing intent
        // or extras below.
        if ((RESULT_CAMERA == requestCode)) {

            if ((null != data) && (null != data.getExtras())) {
                Bundle extra = data.getExtras();
                Bitmap bitmap = (Bitmap) extra.get("data");

                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    L.d(String.format("w= %d", w));
                    L.d(String.format("h= %d", h));
                }

                // The new file is named after the current time and its modified time is now, so
                // the photo counts as born today.
                pda.saveImage(bitmap);
                // Reloads every file from disk before the grid is notified.
                getItemData();
                adapter.notifyDataSetChanged();

            } else {
                // カメラからのデータが無い場合
                L.d("cancel ?");
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // コンテキストメニュー登録
        getMenuInflater().inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position indexes the adapter, which shows itemData in the same sorted order, so this
        // returns the long-pressed item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = info.position;
        ItemData target = adapter.getItem(pos);

        switch (item.getItemId()) {
            case R.id.menu_edit_birthday:
                showEditBirthdayDatePicker(target.getFileName(), target.getModifiedDate());
                return true;
            case R.id.menu_delete_file:
                this.deleteFileName = target.getFileName();
                // Dialog id 0 matches the only case in onCreateDialog.
                showDialog(0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Opens a date picker preset to the file's current modified date. It records which file is
     * being edited, because DateSetListener receives only the chosen date.
     */
    private void showEditBirthdayDatePicker(String fileName, Date birthday) {

        // 誕生日をカレンダーにセット
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);

        this.targetFileName = fileName;

        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the value
        // passes through unchanged.
        datePickerDialog = new DatePickerDialog(
                this,
                DateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE)
        );

        datePickerDialog.show();
    }

    // DatePickerで日付を設定した時の処理
    DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Checks the picked date for targetFileName and, if it is acceptable, writes it as that
        // file's modified time.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar selDate = Calendar.getInstance();
            // clear() zeros the time fields, so selDate is the picked day's local midnight and the
            // comparisons below work by whole day.
            selDate.clear();
            selDate.set(year, month, day);

            // Today's midnight. Only tomorrow or later counts as after it, so today itself is
            // accepted.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            if (selDate.after(today)) {
                // 選択した日付が未来日
                Toast.makeText(getApplicationContext(), R.string.msg_edit_file_future, Toast.LENGTH_LONG).show();
                // Reopens the picker at the file's stored date, which is still unchanged, so the
                // user can choose again.
                showEditBirthdayDatePicker(targetFileName, pda.getLastModified(targetFileName));
            } else if (selDate.getTimeInMillis() < 0) {
                // Epoch時間以前は対応しない
                Calendar minDate = Calendar.getInstance();
                // Millis 0 is the epoch. Its year in the device time zone is inserted into the
                // message. The picker is not reopened on this branch.
                minDate.setTimeInMillis(0);
                String msg = getString(R.string.msg_edit_file_oldest, minDate.get(Calendar.YEAR));
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            } else {

                // File.setLastModified throws for negative times, which the branch above rules
                // out. A false return means the change was refused.
                if (pda.setLastModified(targetFileName, selDate.getTime())) {
                    Toast.makeText(getApplicationContext(), R.string.msg_edit_file_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.msg_edit_file_fail, Toast.LENGTH_LONG).show();
                }
                // 表示している画像を再取得する
                getItemData();
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int which) {

        // The framework calls this once per id and reuses the dialog it creates. That is why the
        // OK handler reads deleteFileName at click time instead of capturing it here.
        switch (which) {
            case 0:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle(R.string.dialog_title_confirm_delete_file);
                dialog.setMessage(getString(R.string.dialog_msg_confirm_delete_file));

                dialog.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteFileName is the file chosen the last time the context menu
                                // opened this dialog.
                                if (pda.deleteImage(deleteFileName)) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_delete_file_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.msg_delete_file_fail, Toast.LENGTH_LONG).show();
                                }
                                getItemData();
                                // The list is reloaded even after a failed delete, so the grid
                                // matches what is on disk.
                                adapter.notifyDataSetChanged();
                            }
                        });

                dialog.setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // いいえ
                            }
                        });
                return dialog.create();
        }

        return null;
    }

    /**
     * Rebuilds itemData from the folder: each file is decoded to a bitmap and paired with its
     * modified time, then the list is sorted. Every call decodes every image again.
     */
    private void getItemData() {

        this.itemData.clear();

        for (String fileName : pda.getFileList()) {
            ItemData item = new ItemData(fileName, pda.loadImage(fileName), pda.getLastModified(fileName));
            this.itemData.add(item);
            L.d("[ファイル名]" + fileName);
        }
        sortItemData();
    }

    private void sortItemData() {
        // Sorting through the adapter reorders the shared list, oldest birthday first.
        // ArrayAdapter.sort also notifies observers by default, which refreshes the grid.
        adapter.sort(new Comparator<ItemData>() {
            public int compare(ItemData left, ItemData right) {
                return left.getModifiedDate().compareTo(right.getModifiedDate());
            }
        });
    }

    void showBannerAds() {

        // バナー広告表示
        adViewBanner = findViewById(R.id.adViewBanner);
        // Devices registered here as test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_xperia_z1))
                .addTestDevice(getString(R.string.test_device_xperia_m))
                .addTestDevice(getString(R.string.test_device_huawei_nova_lite_2))
                .build();
        // バナー広告のイベントリスナー
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 広告の読み込みエラー
                // →バナー広告を非表示
                super.onAdFailedToLoad(errorCode);
                L.d("バナー広告読み込みエラー");
                // GONE rather than INVISIBLE, so an empty banner takes no space in the layout.
                adViewBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // バナー広告表示 → バナー広告を表示
                super.onAdLoaded();
                L.d("バナー広告読み込み完了");
                adViewBanner.setVisibility(View.VISIBLE);
            }
        });

        // 広告読み込み
        adViewBanner.loadAd(adRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches this activity from Speech, so later progress callbacks no longer reach the
        // destroyed instance.
        speech.removeListener();
    }

    @Override
    public void onSpeechStart() {

    }

    @Override
    public void onSpeechDone() {

    }

    @Override
    public void onSpeechError() {

    }
}
