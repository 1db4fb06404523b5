/*
 * Drives MainActivity end to end under Robolectric, with photos placed straight into the app's
 * private storage through PrivateDirectoryAccess and each file's modification time standing for
 * the person's birthday. Each test seeds photos, starts the activity, acts through the grid, the
 * toolbar menu or the long-press menu, and then checks the files, toasts, speech and dialogs that
 * result. After every action the main looper is idled so that posted work and dialogs settle
 * before anything is checked. Order matters: photos must be added before start(), which fills the
 * grid, and initSpeech() must come after start(), because it takes the last TextToSpeech created.
 */
package jp.zalderio.howoldareyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same private folder that the activity lists, so tests can seed photos
     * and inspect saved ones without going through the UI.
     */
    private final PrivateDirectoryAccess pda = new PrivateDirectoryAccess(app);

    @Test
    public void startsFromTheLauncherWithItsPhotosOldestFirst() {
        // The photos are added out of birthday order and out of name order, so the order checked
        // below (a 2010, c 2015, b 2020) can only come from sorting by modification time.
        addPhoto("b.png", LocalDate.of(2020, 5, 1));
        addPhoto("a.png", LocalDate.of(2010, 5, 1));
        addPhoto("c.png", LocalDate.of(2015, 5, 1));

        // First proves that the manifest's launcher entry resolves to MainActivity, then starts
        // the activity with that same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertNotNull(activity.getSupportActionBar());
        GridView grid = activity.findViewById(R.id.listView);
        assertEquals(3, grid.getCount());
        assertEquals("a.png", fileNameAt(grid, 0));
        assertEquals("c.png", fileNameAt(grid, 1));
        assertEquals("b.png", fileNameAt(grid, 2));
        // Builds a real cell from the adapter to show that the saved bitmap is loaded into the
        // item's image view.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.imageViewItem)).getDrawable());
    }

    @Test
    public void bannerIsHiddenWhenNoAdLoads() {
        MainActivity activity = start();

        // The AdView stub fails every load, so this covers only the failure path, which must hide
        // the banner.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewBanner).getVisibility());
    }

    @Test
    public void takePhotoSavesTheCameraThumbnailAndShowsIt() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add_file, 0));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // A cancelled camera result must save nothing.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(pda.getFileList().isEmpty());

        // The camera's small-picture result comes back as a Bitmap in the "data" extra when no
        // output file was requested.
        Bitmap thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Counts this process's open file descriptors before the save, so a stream left open by
        // saving or decoding shows up afterwards as a higher count; /proc/self/fd exists only on
        // Linux hosts.
        int openFiles = new File("/proc/self/fd").list().length;
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", thumbnail));
        assertEquals(1, pda.getFileList().size());
        // Only the shape of the name is checked: the birthday prefix, exactly 14 digits, then
        // .png.
        assertTrue(pda.getFileList().get(0).matches("birthday\\d{14}\\.png"));
        assertEquals(1, ((GridView) activity.findViewById(R.id.listView)).getCount());
        assertTrue("saving and showing the photo leave no file open",
                new File("/proc/self/fd").list().length <= openFiles);
    }

    @Test
    public void tapSpeaksTheAgeAndShowsItWhenMuted() {
        // Born on day 1 of the month 25 years and 9 months back, so the day count is today's day
        // minus 1; on the 17th the age is 25 years 9 months 16 days.
        addPhoto("a.png", YearMonth.now().minusYears(25).minusMonths(9).atDay(1));
        MainActivity activity = start();
        TextToSpeech tts = initSpeech(Locale.ENGLISH);
        int days = LocalDate.now().getDayOfMonth() - 1;
        // Only exactly 1 takes the singular: on the 2nd this reads "1 day", and on the 1st it
        // reads "0 days".
        String age = "25 years 9 months " + days + (days == 1 ? " day" : " days");

        AudioManager audio = activity.getSystemService(AudioManager.class);

        // At a non-zero music volume the age is spoken and no toast appears; at volume 0 the same
        // text is shown as a toast instead.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tap(activity, 0);
        assertEquals(age, shadowOf(tts).getLastSpokenText());
        assertNull(ShadowToast.getTextOfLatestToast());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tap(activity, 0);
        assertEquals(age, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void tapSpeaksJapaneseOnAJapaneseDevice() {
        addPhoto("a.png", YearMonth.now().minusYears(25).minusMonths(9).atDay(1));
        MainActivity activity = start();
        TextToSpeech tts = initSpeech(Locale.JAPAN);

        tap(activity, 0);
        // Proves that the activity switched the engine to Japanese, not just that the text is
        // Japanese.
        assertEquals(Locale.JAPAN, shadowOf(tts).getCurrentLanguage());
        // The units are written without spaces and without plurals; on the 17th this reads
        // 25歳9ヶ月16日.
        assertEquals("25歳9ヶ月" + (LocalDate.now().getDayOfMonth() - 1) + "日",
                shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void editBirthdaySetsThePickedDateAndResorts() {
        addPhoto("a.png", LocalDate.of(2010, 5, 1));
        addPhoto("b.png", LocalDate.of(2015, 5, 1));
        MainActivity activity = start();

        DatePickerDialog picker = longPressChoose(activity, R.id.menu_edit_birthday, 1);
        assertEquals(2015, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so 4 is May, the month stored for b.png.
        assertEquals(4, picker.getDatePicker().getMonth());
        assertEquals(1, picker.getDatePicker().getDayOfMonth());
        // Month 2 is March, so b.png must end up at local midnight of the 9th of March 2005, older
        // than a.png.
        pickDate(picker, 2005, 2, 9);

        assertEquals(toDate(LocalDate.of(2005, 3, 9)), pda.getLastModified("b.png"));
        assertEquals(app.getString(R.string.msg_edit_file_success), ShadowToast.getTextOfLatestToast());
        assertEquals("b.png", fileNameAt(activity.findViewById(R.id.listView), 0));
    }

    @Test
    public void editBirthdayRefusesFutureDatesAndDatesBefore1970() {
        addPhoto("a.png", LocalDate.of(2010, 5, 1));
        MainActivity activity = start();
        Date stored = pda.getLastModified("a.png");

        DatePickerDialog picker = longPressChoose(activity, R.id.menu_edit_birthday, 0);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Subtracts 1 to turn java.time's one-based month into the picker's zero-based one.
        pickDate(picker, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        assertEquals(app.getString(R.string.msg_edit_file_future), ShadowToast.getTextOfLatestToast());
        // A rejected pick opens a fresh picker that still starts from the stored date, not from
        // the rejected one.
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(picker, again);
        assertTrue(again.isShowing());
        assertEquals(2010, again.getDatePicker().getYear());

        pickDate(again, 1969, 11, 1);
        // The message names the local-zone year of the epoch, which in zones west of UTC is the
        // year before the 1970 in the test's name.
        int epochYear = Instant.EPOCH.atZone(ZoneId.systemDefault()).getYear();
        assertEquals(app.getString(R.string.msg_edit_file_oldest, epochYear), ShadowToast.getTextOfLatestToast());
        // Neither rejected pick may touch the file's stored time.
        assertEquals(stored, pda.getLastModified("a.png"));
    }

    @Test
    public void deleteAsksFirstAndOnlyOkDeletes() {
        addPhoto("a.png", LocalDate.of(2010, 5, 1));
        MainActivity activity = start();

        AlertDialog confirm = longPressChoose(activity, R.id.menu_delete_file, 0);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click's posted work before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(app.getFilesDir(), "images/a.png").exists());

        // The first dialog was dismissed, so a new one is opened for the positive case.
        confirm = longPressChoose(activity, R.id.menu_delete_file, 0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(app.getFilesDir(), "images/a.png").exists());
        assertEquals(app.getString(R.string.msg_delete_file_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.listView)).getCount());
    }

    private void addPhoto(String fileName, LocalDate birthday) {
        pda.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), fileName);
        // The modification time is what the app reads as the birth date, so it is set right after
        // saving.
        pda.setLastModified(fileName, toDate(birthday));
    }

    private static Date toDate(LocalDate date) {
        // Local midnight in the system zone, which is the value the equality check on the edited
        // file's time expects the app to store.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static MainActivity start() {
        // setup() runs the activity through create, start and resume; the idle then lets work
        // posted during setup finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String fileNameAt(GridView grid, int position) {
        return ((ItemData) grid.getItemAtPosition(position)).getFileName();
    }

    /** Robolectric's engine does not start by itself: it is given the language and started. */
    private static TextToSpeech initSpeech(Locale language) {
        // Registers the language before the activity is told the engine is ready, so it counts as
        // available from then on.
        ShadowTextToSpeech.addLanguageAvailability(language);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static void tap(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.listView);
        // No view is passed; the position doubles as the row id.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of a photo's long-press menu and returns the dialog that it opens. */
    @SuppressWarnings("unchecked")
    private static <T> T longPressChoose(MainActivity activity, int itemId, int position) {
        // Calls onContextItemSelected directly with a menu item whose menu info carries the
        // position, in place of a real long-press; the assert checks that the activity handled the
        // item.
        assertTrue(activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so a dialog of the wrong type fails with a ClassCastException at
        // the caller's assignment.
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void pickDate(DatePickerDialog picker, int year, int month, int day) {
        // The month is zero-based; the positive click then delivers the date to the activity's
        // listener.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
