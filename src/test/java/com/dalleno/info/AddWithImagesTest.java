/*
 * Drives the add screens for filling stations, stores and restaurants under Robolectric, from
 * typing the form through the picture choosers and the save, then checks what the backend stored
 * and what the detail screens show. setUp prepares the shared state each test relies on: TestHost,
 * granted permissions, an emptied FileProvider cache and a resolvable camera activity. Each test
 * logs in a fresh user, fills the form with the AddSteps and TestHost helpers, answers each
 * started camera or picker with shoot or pick, and taps Save. Results are read back with
 * userPosts, list and fetch, and viewerPages counts a viewer's pages by building MenuImageActivity
 * from the intent a detail screen started.
 */
package com.dalleno.info;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalleno.info.activity.AddRestaurantActivity;
import com.dalleno.info.activity.AddStationActivity;
import com.dalleno.info.activity.AddStoreActivity;
import com.dalleno.info.activity.FillingStationActivity;
import com.dalleno.info.activity.MenuImageActivity;
import com.dalleno.info.activity.RestaurantActivity;
import com.dalleno.info.activity.StoreActivity;
import com.dalleno.info.model.FillingStationModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;
import com.dalleno.info.network.ResponseParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static com.dalleno.info.AddSteps.*;
import static com.dalleno.info.TestHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddStationActivity, AddStoreActivity and AddRestaurantActivity with their image uploads (jobs A9). */
@RunWith(RobolectricTestRunner.class)
public class AddWithImagesTest {

    /** Where the screens write their camera and compressed files. */
    private File qckly;

    /**
     * Runs before each test, so every test starts with both permissions granted; tests that need
     * the permission prompt deny CAMERA again on their own.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // shoot writes each camera photo here under the output URI's last path segment, and two
        // tests read or empty attrCompressedFile.jpg here, so this must be the directory the
        // screens write to.
        qckly = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots across tests, while each test has its own storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must open it first; get(null) then reads
        // the static value with no instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers one activity for ACTION_IMAGE_CAPTURE so a package manager query for that
        // intent returns an entry.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void addStationSendsHourAndDayCodesAndItsImageIsServed() throws Exception {
        // The nanoTime suffix makes the user name unique per run; the returned id both finds this
        // user's posts and makes the title unique.
        int user = TestHost.logIn("station" + System.nanoTime());
        AddStationActivity add = fromHome(R.id.add_fill_station, AddStationActivity.class);
        TestHost.giveFix();
        // The type rows load after the fix is given; tapRow below needs them to exist.
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0);
        String title = "Test Station " + user;
        fill(add, title);
        choose(add, R.id.spinnerOpenHour, 1);  // PM
        choose(add, R.id.spinnerCloseHour, 1); // AM
        choose(add, R.id.spinner, 6);          // Fri
        // Tapping the holiday field opens a DatePickerDialog, taken as the latest dialog on the
        // next line.
        add.findViewById(R.id.mEtHoliday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 shows as 12 in the text checked below.
        date.updateDate(2025, 11, 16);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run so the field holds the chosen date before it is read.
        TestHost.idle();
        // startsWith is used because more text follows the date after a space.
        assertTrue(text(add, R.id.mEtHoliday).startsWith("2025-12-16 "));
        tapRow(add, R.id.recycler_view, "Octane");
        chooser(add, R.id.imgAddImage, R.id.gallery_layout);
        // The main picture comes through request code 6 with ACTION_OPEN_DOCUMENT, the same code
        // and action the other tests use for it.
        pick(add, 6, Intent.ACTION_OPEN_DOCUMENT, png(new File(add.getCacheDir(), "station.png")));
        save(add);
        assertEquals("Thank you for adding Filling Station. Your post will be visible within 24 hours.", successText());

        JSONObject stored = withTitle(userPosts(user, "gas-filling-station"), title);
        // The stored codes are not the spinner positions: open-hour position 1 is stored as "2",
        // close-hour position 1 as "1", and day position 6 as "2".
        assertEquals("2", stored.getString("open_hour_type"));
        assertEquals("1", stored.getString("close_hour_type"));
        assertEquals("2", stored.getString("close_day"));
        assertEquals("Octane", stored.getString("service"));

        // The detail screen, opened from the list, shows the uploaded picture the stand-in serves.
        FillingStationModel model = ResponseParser.fillingStationModels(list("get_gas_filling_station")).stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().get();
        // The model goes in under the "CLASS" extra; setup() runs the activity through create,
        // start and resume so its views are bound.
        FillingStationActivity detail = Robolectric.buildActivity(FillingStationActivity.class,
                new Intent().putExtra("CLASS", model)).setup().get();
        detail.findViewById(R.id.imgView).performClick();
        // The viewer intent carries the image URL in its "IMG" extra.
        String url = shadowOf(detail).getNextStartedActivity().getStringExtra("IMG");
        assertEquals(stored.getString("news_image"), url);
        // The served bytes match the compressed file the screen wrote, not the picked png, so the
        // station upload sends the compressed copy.
        assertArrayEquals(read(new File(qckly, "attrCompressedFile.jpg")), fetch(url));
    }

    @Test
    public void addStoreUploadsCameraAndExtraImagesThatOpenInTheViewer() throws Exception {
        // With CAMERA denied before any tap, the image button asks for permissions instead of
        // opening the chooser at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        int user = TestHost.logIn("store" + System.nanoTime());
        AddStoreActivity add = fromHome(R.id.add_store, AddStoreActivity.class);
        TestHost.giveFix();
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0);
        String title = "Test Store " + user;
        fill(add, title);
        choose(add, R.id.spinner, 7); // 7 days open
        add.findViewById(R.id.layNoPark).performClick();
        tapRow(add, R.id.recycler_view, "Books");

        // The main picture from the camera, once camera and storage are granted.
        add.findViewById(R.id.imgAddImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        // 50004 is the request code the screen uses for this prompt; the same code is handed back
        // below.
        assertEquals(50004, asked.requestCode);
        // The grant is made before the callback so the permission state agrees with the grant
        // results reported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Each 0 is PERMISSION_GRANTED, one entry for each of the two permissions the prompt asked
        // for.
        add.onRequestPermissionsResult(50004, asked.requestedPermissions, new int[]{0, 0});
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        // The main camera photo comes back under request code 0; its bytes are kept to compare
        // with the uploaded image.
        byte[] photoBytes = read(shoot(add, 0, Color.BLUE));
        // Two extra pictures, one from the camera (it leaves the main photo as it is), one from the gallery.
        chooser(add, R.id.imgAddMore, R.id.camera_layout);
        // Extra pictures from the camera use request code 123.
        shoot(add, 123, Color.GREEN);
        chooser(add, R.id.imgAddMore, R.id.gallery_layout);
        // Extra pictures from the gallery use request code 234 with ACTION_PICK.
        pick(add, 234, Intent.ACTION_PICK, png(new File(add.getCacheDir(), "front.png"), Color.YELLOW));
        // Only the two extra pictures are listed here; the main photo is not counted.
        assertEquals(2, count(add, R.id.recycler_view_img));
        save(add);
        assertEquals("Thank you for adding Store. Your post will be visible within 24 hours.", successText());

        JSONObject stored = withTitle(userPosts(user, "store"), title);
        // Day position 7 is stored as "8".
        assertEquals("8", stored.getString("close_day"));
        // Tapping layNoPark stores store_parking as "2".
        assertEquals("2", stored.getString("store_parking"));
        // The stored main image is byte for byte the camera photo, so the screen uploads the file
        // the camera wrote.
        assertArrayEquals(photoBytes, fetch(stored.getString("image")));

        StoreModel model = ResponseParser.storeModels(list("get_store_post_data")).stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().get();
        StoreActivity detail = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("CLASS", model)).setup().get();
        detail.findViewById(R.id.imgView).performClick();
        // The viewer pages are the two extra pictures.
        assertEquals(2, viewerPages(shadowOf(detail).getNextStartedActivity()));
    }

    @Test
    public void addRestaurantUploadsMenuAndExtraImagesThatOpenInTheViewer() throws Exception {
        int user = TestHost.logIn("resto" + System.nanoTime());
        AddRestaurantActivity add = fromHome(R.id.add_restaurant, AddRestaurantActivity.class);
        TestHost.giveFix();
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0);
        String title = "Test Restaurant " + user;
        fill(add, title);
        choose(add, R.id.spinner, 0); // Sat
        tapRow(add, R.id.recycler_view, "Chinese");
        type(add, R.id.mEtMenu, "Kacchi");
        // imgPlus adds a menu row to the container, whose first child is filled next.
        add.findViewById(R.id.imgPlus).performClick();
        LinearLayout menuRows = add.findViewById(R.id.container);
        ((EditText) menuRows.getChildAt(0).findViewById(R.id.mEtControlerNumber)).setText("Borhani");
        // The main picture comes back as a media content URI, resolved to its file.
        Robolectric.buildContentProvider(MediaStand.class).create("media");
        // Set before the pick, because MediaStand answers every query with this path.
        MediaStand.path = png(new File(add.getCacheDir(), "dish.png")).getPath();
        chooser(add, R.id.imgAddImage, R.id.gallery_layout);
        // A content URI rather than a file URI; the screen gets the file through the provider's
        // _data column.
        pick(add, 6, Intent.ACTION_OPEN_DOCUMENT, Uri.parse("content://media/external/images/media/7"));
        // The menu picture's button asks for camera and storage first; once granted, its own chooser opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.imgAddNewImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(50004, asked.requestedPermissions, new int[]{0, 0});
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_layout).performClick();
        // Menu pictures from the gallery share request code 234 with the store's extra pictures.
        pick(add, 234, Intent.ACTION_PICK, png(new File(add.getCacheDir(), "menu1.png"), Color.GREEN));
        // imgAddMore adds a second menu picture through the same code.
        chooser(add, R.id.imgAddMore, R.id.gallery_layout);
        pick(add, 234, Intent.ACTION_PICK, png(new File(add.getCacheDir(), "menu2.png"), Color.CYAN));
        // The extra picture from the camera, then a menu picture from it too: each keeps its own file.
        chooser(add, R.id.imgAddExtra, R.id.camera_layout);
        // The extra picture from the camera uses request code 321; its bytes are kept for the
        // viewer check.
        byte[] hall = read(shoot(add, 321, Color.BLUE));
        chooser(add, R.id.imgAddNewImage, R.id.camera_layout);
        // The menu picture from the camera uses 123 and must land in its own file, apart from the
        // extra photo.
        shoot(add, 123, Color.MAGENTA);
        save(add);
        assertEquals("Thank you for adding Restaurant. Your post will be visible within 24 hours.", successText());

        JSONObject stored = withTitle(userPosts(user, "restaurant"), title);
        // Day position 0 is stored as "3".
        assertEquals("3", stored.getString("close_day"));
        assertEquals("Chinese", stored.getString("post_categories"));
        // The main image matches the file MediaStand resolved the content URI to.
        assertArrayEquals(read(new File(MediaStand.path)), fetch(stored.getString("image")));

        RestaurantModel model = ResponseParser.restaurantModels(list("get_restaurant_post_data")).stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().get();
        RestaurantActivity detail = Robolectric.buildActivity(RestaurantActivity.class, new Intent().putExtra("CLASS", model)).setup().get();
        detail.findViewById(R.id.layMenu).performClick();
        // Three menu pictures: the two from the gallery and the one from the camera.
        assertEquals(3, viewerPages(shadowOf(detail).getNextStartedActivity()));
        detail.findViewById(R.id.imgView).performClick();
        Intent extras = shadowOf(detail).getNextStartedActivity();
        // The picture viewer holds only the extra camera photo, whose bytes match hall.
        assertEquals(1, viewerPages(extras));
        assertArrayEquals(hall, fetch(extras.getStringExtra("IMG")));
    }

    /**
     * The checks run in a fixed order on each screen, one toast per Save: open time, close time,
     * type, image, then the backend's location reply.
     */
    @Test
    public void imageScreensCheckHoursTypeAndImageAndARefusedSaveCanBeRetried() throws Exception {
        int user = TestHost.logIn("imgcheck" + System.nanoTime());
        // The screens are built directly rather than from Home, and one giveFix serves all three.
        Activity[] screens = {
                Robolectric.buildActivity(AddStationActivity.class, new Intent()).setup().get(),
                Robolectric.buildActivity(AddStoreActivity.class, new Intent()).setup().get(),
                Robolectric.buildActivity(AddRestaurantActivity.class, new Intent()).setup().get()};
        // One type per screen, in the same order as screens.
        String[] types = {"Diesel", "Grocery", "Cafe"};
        TestHost.giveFix();
        for (int i = 0; i < screens.length; i++) {
            Activity add = screens[i];
            TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0);
            fill(add, "Checked " + i);
            // Both hours are emptied so that each Save below fails on exactly one missing field.
            type(add, R.id.mEtOpenHour, "");
            type(add, R.id.mEtCloseHour, "");
            save(add);
            assertEquals("Please enter open time", ShadowToast.getTextOfLatestToast());
            type(add, R.id.mEtOpenHour, "8");
            save(add);
            assertEquals("Please enter close time", ShadowToast.getTextOfLatestToast());
            type(add, R.id.mEtCloseHour, "9");
            save(add);
            assertEquals("Please select type", ShadowToast.getTextOfLatestToast());
            tapRow(add, R.id.recycler_view, types[i]);
            save(add);
            assertEquals("Please select image", ShadowToast.getTextOfLatestToast());

            // The stand-in refuses the location text: its message shows and Save can be tapped again.
            chooser(add, R.id.imgAddImage, R.id.gallery_layout);
            pick(add, 6, Intent.ACTION_OPEN_DOCUMENT, png(new File(add.getCacheDir(), "checked.png")));
            // Text that is not a "latitude,longitude" pair, so the backend refuses the post.
            type(add, R.id.mEtlocation, "near the river");
            save(add);
            View saveButton = add.findViewById(R.id.txt_save);
            // Save turning enabled again marks the refused reply as handled; the toast is read
            // only after that.
            TestHost.waitFor(() -> saveButton.isEnabled());
            assertEquals("Please enter location as \"latitude,longitude\"", ShadowToast.getTextOfLatestToast());
        }
        // No refused attempt leaves a stored post of any type for this user.
        for (String type : Arrays.asList("gas-filling-station", "store", "restaurant")) {
            assertEquals(0, userPosts(user, type).length());
        }
    }

    @Test
    public void aRefusedOrFailedUploadStopsTheChainAndSaveComesBackForARetry() throws Exception {
        int user = TestHost.logIn("refused" + System.nanoTime());
        AddStoreActivity add = Robolectric.buildActivity(AddStoreActivity.class, new Intent()).setup().get();
        AddStationActivity station = Robolectric.buildActivity(AddStationActivity.class, new Intent()).setup().get();
        AddRestaurantActivity resto = Robolectric.buildActivity(AddRestaurantActivity.class, new Intent()).setup().get();
        TestHost.giveFix();
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0);
        fill(add, "Refused Store " + user);
        tapRow(add, R.id.recycler_view, "Grocery");
        // Kept in a variable so the file can be emptied after it is picked and rewritten before
        // the retry.
        File main = png(new File(add.getCacheDir(), "main.png"));
        chooser(add, R.id.imgAddImage, R.id.gallery_layout);
        pick(add, 6, Intent.ACTION_OPEN_DOCUMENT, main);
        chooser(add, R.id.imgAddMore, R.id.gallery_layout);
        pick(add, 234, Intent.ACTION_PICK, png(new File(add.getCacheDir(), "extra.png")));
        // The picked file is gone empty by the time it is sent, so the stand-in refuses it.
        new FileOutputStream(main).close();
        save(add);
        // The refusal is shown by toast once the upload reply comes back, so the test waits for
        // it.
        TestHost.waitFor(() -> "Please select an image".equals(ShadowToast.getTextOfLatestToast()));

        // A post is still stored, created before the upload failed, and left with empty image
        // fields.
        JSONObject stored = userPosts(user, "store").getJSONObject(0);
        assertEquals("", stored.getString("image"));
        assertEquals("", stored.getString("more_images"));
        // Save comes back, and with the picture mended the retry goes through.
        assertTrue(add.findViewById(R.id.txt_save).isEnabled());
        // png rewrites the same file with image contents, so the retry picks up a readable
        // picture.
        png(main);
        save(add);
        assertEquals("Thank you for adding Store. Your post will be visible within 24 hours.", successText());

        // The station's compressed picture is empty by the time it is sent, so the stand-in refuses it.
        TestHost.waitFor(() -> count(station, R.id.recycler_view) > 0);
        fill(station, "Failed Station " + user);
        tapRow(station, R.id.recycler_view, "Diesel");
        chooser(station, R.id.imgAddImage, R.id.gallery_layout);
        pick(station, 6, Intent.ACTION_OPEN_DOCUMENT, png(new File(station.getCacheDir(), "station.png")));
        // Emptied after the pick, because the screen writes the compressed file when the picture
        // is picked.
        new FileOutputStream(new File(qckly, "attrCompressedFile.jpg")).close();
        save(station);
        // Only the return of Save is checked for the station; its stored fields are not read.
        TestHost.waitFor(() -> station.findViewById(R.id.txt_save).isEnabled());

        // The restaurant's extra picture goes up and its menu picture is refused; the retry, with the
        // menu picture mended, runs the whole chain again.
        TestHost.waitFor(() -> count(resto, R.id.recycler_view) > 0);
        fill(resto, "Refused Restaurant " + user);
        tapRow(resto, R.id.recycler_view, "Cafe");
        chooser(resto, R.id.imgAddImage, R.id.gallery_layout);
        pick(resto, 6, Intent.ACTION_OPEN_DOCUMENT, png(new File(resto.getCacheDir(), "dish.png")));
        chooser(resto, R.id.imgAddExtra, R.id.gallery_layout);
        // The restaurant's extra picture from the gallery uses request code 210.
        pick(resto, 210, Intent.ACTION_PICK, png(new File(resto.getCacheDir(), "hall.png")));
        // The menu file is empty from the start, so the menu upload is refused while the others go
        // through.
        File menu = new File(resto.getCacheDir(), "menu.png");
        new FileOutputStream(menu).close();
        chooser(resto, R.id.imgAddNewImage, R.id.gallery_layout);
        pick(resto, 234, Intent.ACTION_PICK, menu);
        save(resto);
        TestHost.waitFor(() -> resto.findViewById(R.id.txt_save).isEnabled());
        JSONObject first = withTitle(userPosts(user, "restaurant"), "Refused Restaurant " + user);
        // more_images is filled and card_image empty, so the extra picture went up before the menu
        // picture was refused.
        assertTrue(!first.getString("more_images").isEmpty() && first.getString("card_image").isEmpty());
        png(menu);
        save(resto);
        assertEquals("Thank you for adding Restaurant. Your post will be visible within 24 hours.", successText());
    }

    /** Name, number, address and both hours; the location comes from the fix. */
    private static void fill(Activity add, String title) {
        type(add, R.id.mEtName, title);
        type(add, R.id.mEtNumber, "0171");
        type(add, R.id.mEtAddress, "5 Test Avenue");
        type(add, R.id.mEtOpenHour, "9:00");
        type(add, R.id.mEtCloseHour, "10:30");
    }

    private static void choose(Activity add, int spinnerId, int position) {
        ((Spinner) add.findViewById(spinnerId)).setSelection(position);
        // Idles the main looper for 100 ms so the spinner's posted selection callback runs before
        // the next step.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps an image button, then gallery or camera in the chooser dialog. */
    private static void chooser(Activity add, int buttonId, int choiceId) {
        add.findViewById(buttonId).performClick();
        // The latest dialog is the chooser the button just opened; choiceId picks its camera or
        // gallery row.
        ShadowDialog.getLatestDialog().findViewById(choiceId).performClick();
    }

    /** Answers the started camera with a photo in the file it was told to write. */
    private File shoot(Activity add, int requestCode, int color) throws Exception {
        // Takes the next started activity for result, which must be the camera with the given
        // request code.
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(requestCode, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo to qckly under the name the screen put in EXTRA_OUTPUT, where the
        // screen expects to find it.
        File photo = png(new File(qckly, output.getLastPathSegment()), color);
        // No data intent is returned, because the photo is already in the output file.
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Answers the started picker with a file URI. */
    private static void pick(Activity add, int requestCode, String action, File file) {
        pick(add, requestCode, action, Uri.fromFile(file));
    }

    private static void pick(Activity add, int requestCode, String action, Uri picked) {
        // Checks both the request code and the action, so a wrong picker fails here rather than at
        // the upload.
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(action, started.intent.getAction());
        // The picked URI goes back as the result intent's data, the way a gallery replies.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Opens MenuImageActivity as the detail screen asks and counts its pages. */
    private static int viewerPages(Intent viewer) {
        // The intent must target MenuImageActivity before it is built from the same intent.
        assertEquals(MenuImageActivity.class.getName(), viewer.getComponent().getClassName());
        MenuImageActivity images = Robolectric.buildActivity(MenuImageActivity.class, viewer).setup().get();
        // The page count is the pager adapter's count once the viewer has run its setup.
        return ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /** The media store's part for a content URI: the picked file's path in its _data column. */
    public static class MediaStand extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same image type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing; only query is used.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
