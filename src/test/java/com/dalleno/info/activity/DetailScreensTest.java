/*
 * Robolectric tests for the detail screens. Each test opens a list screen, taps one place's row
 * and its ad, builds a detail activity from each started intent, and checks both the same way.
 * open() first checks that directions carry only a destination while there is no fix, then calls
 * TestHost.giveFix, so later direction checks expect the device's coordinates. assertFields
 * compares labelled text views, and assertCommon checks rating, map marker, share, directions and
 * dial. Image tests first post uploads to the local backend, guarded by a static flag so they are
 * sent only once.
 */
package com.dalleno.info.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.dalleno.info.TestHost.LAT;
import static com.dalleno.info.TestHost.LNG;
import static com.dalleno.info.TestHost.next;
import static com.dalleno.info.activity.Screens.place;
import static com.dalleno.info.activity.Screens.row;
import static com.dalleno.info.TestHost.rows;
import static com.dalleno.info.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

/**
 * The five detail screens (jobs.md A5), each opened twice with the same place: with "CLASS" from a
 * tap on its list row and with "CLASS_POPULAR" from a tap on the list screen's ad after Save.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void bankShowsItsFieldsMarkerShareDirectionsAndDial() throws Exception {
        // open returns two activities for the same place, one per launch intent, so every
        // assertion in the loop runs twice.
        for (Activity bank : open(Screens.BANK)) {
            String address = "House 12, Gulshan Avenue, Gulshan 1, Dhaka 1212";
            // txtAddress and txtAdd both show the address, so the same expected text is passed for
            // each.
            assertFields(bank, R.id.txtType, "Private", R.id.txtAddress, address, R.id.txtAdd, address);
            // Only the share base and the dialled number are given; assertCommon finds the rest
            // from the post looked up by the shown title.
            assertCommon(bank, "https://listings.example/banks/", "16201");
        }
    }

    @Test
    public void fireStationListsItsControlRoomsAndDialsTheOneTapped() throws Exception {
        for (Activity fire : open(Screens.FIRE)) {
            String address = "Gulshan 2, Dhaka 1212";
            assertFields(fire, R.id.txtAddress, address, R.id.txtAdd, address);
            assertCommon(fire, "https://directory.example/fire-service/", "01730002202");
            // The control-room rows come back in display order, so index 0 and 1 are compared
            // against the two numbers in that order.
            List<View> rooms = rows(fire, R.id.recycler_view);
            assertEquals(Arrays.asList("01711000003", "01711000004"),
                    Arrays.asList(text(rooms.get(0), R.id.txtNumber), text(rooms.get(1), R.id.txtNumber)));
            // The second row is tapped, so the dial intent must carry that row's number and not
            // the first one.
            rooms.get(1).findViewById(R.id.linLay).performClick();
            assertEquals("tel:01711000004", next(fire).getDataString());
        }
    }

    @Test
    public void fillingStationShowsHoursClosedDayAndItsImage() throws Exception {
        // Uploads come before place() reads the post, so the read already holds the uploaded image
        // names compared below.
        uploadImages();
        JSONObject post = place(Screens.STATION.detailPlace());
        for (Activity station : open(Screens.STATION)) {
            assertFields(station, R.id.txtCat, "Petrol, Octane, Diesel",
                    R.id.txtAddress, "Bir Uttam Mir Shawkat Sarak, Tejgaon, Dhaka 1208",
                    R.id.txtOpen, "6:00 AM", R.id.txtClose, "11:00 PM", R.id.txtCloseDay, "7 days open",
                    R.id.txtEmail, "fuelpoint@example.com", R.id.txtSocial, "( No social link )",
                    R.id.txtWebsite, "www.example.com/meghna-fuel-point");
            assertCommon(station, "https://listings.example/gas-filling-station/", "01711000101");
            // The image tap must pass the post's news_image as the IMG extra, and ImageActivity
            // built from that intent must not finish itself during setup.
            station.findViewById(R.id.imgView).performClick();
            Intent image = next(station);
            assertEquals(post.getString("news_image"), image.getStringExtra("IMG"));
            assertFalse(Robolectric.buildActivity(ImageActivity.class, image).setup().get().isFinishing());
        }
    }

    @Test
    public void restaurantShowsItsFieldsAndOpensItsPhotosAndMenu() throws Exception {
        uploadImages();
        JSONObject post = place(Screens.RESTAURANT.detailPlace());
        for (Activity restaurant : open(Screens.RESTAURANT)) {
            assertFields(restaurant, R.id.txtCat, "Bangladeshi", R.id.txtAddress, "Road 11, Banani, Dhaka 1213",
                    R.id.txtOpen, "11:00 AM", R.id.txtClose, "11:00 PM", R.id.txtCloseDay, "7 days open",
                    R.id.txtEmail, "kacchighor@example.com", R.id.txtSocial, "facebook.com/kacchighor.example",
                    R.id.txtWebsite, "www.example.com/kacchi-ghor");
            assertCommon(restaurant, "https://listings.example/restaurant/", "01811000301");
            // The photo tap carries more_images and the menu tap carries cart_image; assertPages
            // checks each list against the pager it opens.
            restaurant.findViewById(R.id.imgView).performClick();
            assertPages(next(restaurant), post.getString("more_images"));
            restaurant.findViewById(R.id.layMenu).performClick();
            assertPages(next(restaurant), post.getString("cart_image"));
        }
    }

    @Test
    public void storeShowsProductParkingClosedDayAndOpensItsPhotos() throws Exception {
        uploadImages();
        JSONObject post = place(Screens.STORE.detailPlace());
        for (Activity store : open(Screens.STORE)) {
            assertFields(store, R.id.txtCat, "Grocery", R.id.txtProduct, "Groceries, fresh fish, vegetables",
                    R.id.txtParking, "Yes", R.id.txtOpen, "8:00 AM", R.id.txtClose, "10:00 PM",
                    R.id.txtCloseDay, "7 days open", R.id.txtEmail, "freshbasket@example.com",
                    R.id.txtSocial, "facebook.com/freshbasket.example", R.id.txtWebsite, "www.example.com/fresh-basket");
            assertCommon(store, "https://localshops.example/store/", "01911000401");
            store.findViewById(R.id.imgView).performClick();
            assertPages(next(store), post.getString("more_images"));
        }
    }

    /** The closed-day codes: stations and restaurants count 3=Sat .. 8=Thu, 2=Fri; stores 1=Sat .. 7=Fri. */
    @Test
    public void closedDayCodesOfEachScreen() throws Exception {
        // Index i pairs a code with its expected day; for example code 2 gives Fri for stations
        // and restaurants but Sun for stores, and code 8 gives Thu against 7 days open.
        List<String> codes = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8");
        List<String> stationDays = Arrays.asList("7 days open", "Fri", "Sat", "Sun", "Mon", "Tue", "Wed", "Thu");
        List<String> storeDays = Arrays.asList("Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "7 days open");
        // Only the first screen of each pair is used, and day() is called straight with each code.
        FillingStationActivity station = (FillingStationActivity) open(Screens.STATION)[0];
        RestaurantActivity restaurant = (RestaurantActivity) open(Screens.RESTAURANT)[0];
        StoreActivity store = (StoreActivity) open(Screens.STORE)[0];
        for (int i = 0; i < codes.size(); i++) {
            assertEquals(stationDays.get(i), station.day(codes.get(i)));
            assertEquals(stationDays.get(i), restaurant.day(codes.get(i)));
            assertEquals(storeDays.get(i), store.day(codes.get(i)));
        }
    }

    /**
     * Opens the screen's list near the seed's centre and returns its detail screen for the place of
     * its ad, started as a tap on the place's row and then as a tap on the ad start it.
     */
    private static Activity[] open(Screens kind) throws Exception {
        // Each tap is followed by next(list), so the row's intent is taken before the ad is tapped
        // and the two are not mixed up.
        Activity list = kind.open();
        row(list, R.id.recycler_view, kind.detailPlace()).findViewById(R.id.linLay).performClick();
        Intent fromRow = next(list);
        row(list, R.id.recycler_view_ads, kind.detailPlace()).findViewById(R.id.linLay).performClick();
        Intent fromAd = next(list);
        // Both screens are built and set up before giveFix, so the directions check below runs
        // with no device location.
        Activity[] screens = {
                Robolectric.buildActivity(kind.detail, fromRow).setup().get(),
                Robolectric.buildActivity(kind.detail, fromAd).setup().get()};
        for (Activity screen : screens) { // before the device has a fix, directions go to the place alone
            screen.findViewById(R.id.txtDirection).performClick();
            assertTrue(next(screen).getDataString().startsWith("http://maps.google.com/maps?daddr="));
        }
        // The fix is given only after the check, and assertCommon later expects its LAT and LNG in
        // the saddr part.
        TestHost.giveFix();
        return screens;
    }

    /**
     * Arguments alternate an id and its expected text; a missing last text throws an index error.
     */
    private static void assertFields(Activity screen, Object... idsAndTexts) {
        // Both maps keep insertion order, so one assertEquals compares every field and a failure
        // shows all of them at once.
        Map<Integer, String> expected = new LinkedHashMap<>(), shown = new LinkedHashMap<>();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            expected.put((Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
            shown.put((Integer) idsAndTexts[i], text(screen.getWindow().getDecorView(), (Integer) idsAndTexts[i]));
        }
        // The intent's extra keys, turned into a string, are the failure message, which shows
        // which launch path produced the mismatch.
        assertEquals(screen.getIntent().getExtras().keySet() + "", expected, shown);
    }

    /** Title, rating, map marker, share link, directions from the device and dialling the number. */
    private static void assertCommon(Activity screen, String shareBase, String number) throws Exception {
        View root = screen.getWindow().getDecorView();
        String title = text(root, R.id.txtName);
        // The post is found by the title the screen shows, so the expected rating, location and
        // share text all come from the same record.
        JSONObject post = place(title);
        String votes = post.getString("ratings_users");
        // An empty ratings_users expects ( No ratings yet ); a value such as 12 expects (12
        // votes).
        assertEquals(votes.isEmpty() ? "( No ratings yet )" : "(" + votes + " votes)", text(root, R.id.txtRate));
        // An empty average expects 0 stars; otherwise a value such as 3.7 passes against a bar
        // showing 3.5, inside the 0.25 delta.
        assertEquals(post.getString("ratings_average").isEmpty() ? 0 : Float.parseFloat(post.getString("ratings_average")),
                ((RatingBar) screen.findViewById(R.id.mRatingBar)).getRating(), 0.25f); // the bar shows half stars

        // location is stored as latitude then longitude, separated by a comma.
        String[] at = post.getString("location").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda; it is read only after TestHost.idle(), else map[0] would still be null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        TestHost.idle();
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(title, marker.getTitle());
        // Joining both coordinates into one string checks latitude and longitude in a single
        // comparison.
        assertEquals(lat + "," + lng, marker.getPosition().latitude + "," + marker.getPosition().longitude);
        assertEquals(17.5f, map[0].getCameraPosition().zoom, 0f);

        screen.findViewById(R.id.imgShare).performClick();
        // The share tap starts a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link is the base plus the title with spaces turned into hyphens and a trailing
        // slash, so Fresh Basket becomes base + Fresh-Basket/.
        assertEquals(shareBase + title.replace(" ", "-") + "/", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.txtDirection).performClick();
        // After the fix the link carries saddr from the device and daddr from the place, unlike
        // the destination-only link checked in open().
        assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr=" + lat + "," + lng,
                next(screen).getDataString());

        screen.findViewById(R.id.txtNumber).performClick();
        Intent dial = next(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    private static void assertPages(Intent viewer, String images) {
        // The viewer must be MenuImageActivity and receive the same comma-separated list as IMG.
        assertEquals(MenuImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(images, viewer.getStringExtra("IMG"));
        MenuImageActivity pages = Robolectric.buildActivity(MenuImageActivity.class, viewer).setup().get();
        // The pager must hold one page per comma-separated entry, so a.png,b.png expects 2 pages.
        assertEquals(images.split(",").length, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * Static, so the uploads are sent only once even though three tests call uploadImages.
     */
    private static boolean imagesUploaded;

    /** Gives the places of the image tests images through the stand-in's upload, once per run. */
    private static void uploadImages() throws Exception {
        if (!imagesUploaded) {
            imagesUploaded = true;
            // The station gets one feature image with no imagetype part, the restaurant two more
            // images and one menu image, and the store two store images.
            upload(Screens.STATION, "upload_feture_image", null);
            upload(Screens.RESTAURANT, "upload_multiple_image", "more");
            upload(Screens.RESTAURANT, "upload_multiple_image", "more");
            upload(Screens.RESTAURANT, "upload_multiple_image", "menu");
            upload(Screens.STORE, "upload_multiple_image", "store");
            upload(Screens.STORE, "upload_multiple_image", "store");
        }
    }

    private static void upload(Screens kind, String action, String imageType) throws Exception {
        // postid is the id of the screen's detail place, so each image lands on the place the
        // tests open; the image part is three bytes sent as image/png.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("action", action).addFormDataPart("userid", "1")
                .addFormDataPart("postid", place(kind.detailPlace()).getString("id"))
                .addFormDataPart("image", "photo.png", RequestBody.create(MediaType.parse("image/png"), new byte[] {1, 2, 3}));
        // A null imageType leaves the imagetype part out of the form.
        if (imageType != null) {
            form.addFormDataPart("imagetype", imageType);
        }
        String url = "http://127.0.0.1:" + TestHost.backend().getPort() + "/api/imageupload.php";
        // try-with-resources closes the response, and a status other than 1 fails the test at
        // once.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            assertEquals(1, new JSONObject(reply.body().string()).getInt("status"));
        }
    }
}
