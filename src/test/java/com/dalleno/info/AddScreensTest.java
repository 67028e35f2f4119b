/*
 * Drives the bank and fire service add screens through Robolectric against the backend the tests
 * run against. Each test logs in a fresh user, fills the form through its views, presses Save, and
 * checks both the screen's message and what the backend stored. It reads the stored post back from
 * the public list or from the user's own posts. The checks cover the order of field validation and
 * how selections join into categories. They also cover saving again after a refused save without
 * losing or duplicating data.
 */
package com.dalleno.info;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalleno.info.activity.AddBankActivity;
import com.dalleno.info.activity.AddFireActivity;
import com.dalleno.info.activity.FireStationActivity;
import com.dalleno.info.model.FireServiceModel;
import com.dalleno.info.network.ResponseParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dalleno.info.AddSteps.*;
import static com.dalleno.info.TestHost.*;
import static org.junit.Assert.assertEquals;

/** AddBankActivity and AddFireActivity against the backend stand-in (jobs A9). */
@RunWith(RobolectricTestRunner.class)
public class AddScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each starts from a fresh TestHost state.
        TestHost.setUp();
    }

    @Test
    public void addBankIsStoredListedAndAmongMyPosts() throws Exception {
        // The nanoTime suffix makes each user name unique, so posts from earlier runs cannot
        // match.
        int user = TestHost.logIn("bank" + System.nanoTime());
        AddBankActivity add = fromHome(R.id.add_bank, AddBankActivity.class);
        TestHost.giveFix();
        // The bank and type lists load asynchronously after the fix, so rows are tapped only once
        // both have rows.
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0 && count(add, R.id.recycler_view_type) > 0);
        assertEquals(TestHost.LAT + "," + TestHost.LNG, text(add, R.id.mEtlocation));

        String title = "Test Bank " + user;
        type(add, R.id.mEtName, title);
        type(add, R.id.mEtNumber, "16221");
        type(add, R.id.mEtAddress, "1 Test Road");
        tapRow(add, R.id.recycler_view, "Meghna Islami Bank");
        // Two types are tapped; the stored categories below are joined in tap order with ", ".
        tapRow(add, R.id.recycler_view_type, "Islamic");
        tapRow(add, R.id.recycler_view_type, "Foreign");
        save(add);
        assertEquals("Thank you for adding Bank. Your post will be visible within 24 hours.", successText());

        // Found in the bank list by its bank name, and among the user's own posts.
        JSONObject bank = withTitle(TestHost.post("post.php", new JSONObject().put("action", "get_bank_post_data")
                .put("page", "1").put("cat_id", "").put("name", "12").put("latitud", "").put("longitude", "")
                .put("limit", "50")).getJSONArray("data"), title);
        assertEquals("1 Test Road", bank.getString("bank_address"));
        assertEquals("16221", bank.getString("bank_help_line_no"));
        assertEquals("Islamic, Foreign", bank.getString("post_categories"));
        assertEquals(TestHost.LAT + "," + TestHost.LNG, bank.getString("location"));
        // withTitle throws when the title is missing, so this line alone checks the post is among
        // the user's own.
        withTitle(userPosts(user, "banks"), title);
    }

    @Test
    public void bankChecksFieldsInOrderAndARefusedSaveCanBeRetried() throws Exception {
        int user = TestHost.logIn("bankcheck" + System.nanoTime());
        AddBankActivity add = Robolectric.buildActivity(AddBankActivity.class, new Intent()).setup().get();
        TestHost.giveFix();
        TestHost.waitFor(() -> count(add, R.id.recycler_view) > 0 && count(add, R.id.recycler_view_type) > 0);
        // Clearing the location filled in from the fix lets the location check appear in its turn
        // in the loop below.
        type(add, R.id.mEtlocation, "");

        String[][] steps = {
                {"Please enter name", "" + R.id.mEtName, "Checked Bank"},
                {"please enter number", "" + R.id.mEtNumber, "123"},
                {"Please enter location", "" + R.id.mEtlocation, "somewhere"},
                {"Please enter address", "" + R.id.mEtAddress, "2 Road"}};
        // Each step saves with the next field still empty, expects that field's toast, then fills
        // it; the table order is the order the screen validates fields.
        for (String[] step : steps) {
            save(add);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            type(add, Integer.parseInt(step[1]), step[2]);
        }
        save(add);
        assertEquals("Please select Bank", ShadowToast.getTextOfLatestToast());
        tapRow(add, R.id.recycler_view, "Padma Commercial Bank");
        save(add);
        assertEquals("Please select Type", ShadowToast.getTextOfLatestToast());
        // Every refused save so far must have stored nothing.
        assertEquals(0, userPosts(user, "banks").length());

        // Everything filled, but the stand-in refuses the location text: its message shows and
        // Save can be tapped again.
        tapRow(add, R.id.recycler_view_type, "Private");
        save(add);
        View saveButton = add.findViewById(R.id.txt_save);
        // The refused reply comes back asynchronously; waiting for Save to be enabled again
        // ensures the toast below is the reply's message.
        TestHost.waitFor(() -> saveButton.isEnabled());
        assertEquals("Please enter location as \"latitude,longitude\"", ShadowToast.getTextOfLatestToast());
        assertEquals(0, userPosts(user, "banks").length());

        // The user mends the form, picks another type too, and saves again.
        type(add, R.id.mEtlocation, "23.79,90.41");
        tapRow(add, R.id.recycler_view_type, "Islamic");
        save(add);
        assertEquals("Thank you for adding Bank. Your post will be visible within 24 hours.", successText());
        // The earlier Private selection survives the refused save and Islamic is added after it,
        // so the order shows kept selections.
        assertEquals("Private, Islamic", userPosts(user, "banks").getJSONObject(0).getString("post_categories"));
    }

    @Test
    public void addFireStoresEveryControlRoomNumber() throws Exception {
        int user = TestHost.logIn("fire" + System.nanoTime());
        AddFireActivity add = fromHome(R.id.add_fire, AddFireActivity.class);
        TestHost.giveFix();
        assertEquals(TestHost.LAT + "," + TestHost.LNG, text(add, R.id.mEtlocation));

        String title = "Test Fire " + user;
        type(add, R.id.mEtName, title);
        type(add, R.id.mEtNumber, "02-955");
        type(add, R.id.mEtAddress, "3 Fire Lane");
        type(add, R.id.mEtControlNumber, "199");
        View plus = add.findViewById(R.id.imgPlus);
        // Three taps add three extra number rows; rows 0 and 2 are filled and row 1 is left empty.
        plus.performClick();
        plus.performClick();
        plus.performClick();
        LinearLayout rows = add.findViewById(R.id.container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.mEtControlerNumber)).setText("16163");
        ((EditText) rows.getChildAt(2).findViewById(R.id.mEtControlerNumber)).setText("999");
        save(add);
        assertEquals("Thank you for adding Fire Service. Your post will be visible within 24 hours.", successText());

        // Opened from the fire list as FireServiceListActivity opens it, it lists every number.
        FireServiceModel model = ResponseParser.fireServiceModels(list("get_fire_service_post_data")).stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().get();
        assertEquals("3 Fire Lane", model.getFire_address());
        FireStationActivity station = Robolectric.buildActivity(FireStationActivity.class,
                new Intent().putExtra("CLASS", model)).setup().get();
        // The typed number comes first, then the filled extra rows in order; the empty middle row
        // is not among the numbers.
        assertEquals(Arrays.asList("199", "16163", "999"), rowTexts(station, R.id.recycler_view));
    }

    @Test
    public void fireNeedsAControlNumberAndARefusedSaveCanBeRetried() throws Exception {
        int user = TestHost.logIn("firecheck" + System.nanoTime());
        AddFireActivity add = Robolectric.buildActivity(AddFireActivity.class, new Intent()).setup().get();
        TestHost.giveFix();
        type(add, R.id.mEtName, "Checked Fire");
        type(add, R.id.mEtNumber, "1");
        type(add, R.id.mEtAddress, "4 Lane");
        save(add);
        // Name, number and address are filled, so the control room number is the first check that
        // fails.
        assertEquals("Please enter control room number", ShadowToast.getTextOfLatestToast());

        type(add, R.id.mEtControlNumber, "199");
        type(add, R.id.mEtlocation, "near the river");
        save(add);
        View saveButton = add.findViewById(R.id.txt_save);
        TestHost.waitFor(() -> saveButton.isEnabled());
        assertEquals("Please enter location as \"latitude,longitude\"", ShadowToast.getTextOfLatestToast());
        assertEquals(0, userPosts(user, "fire-service").length());

        // The user mends the location and saves again: the number is sent once.
        type(add, R.id.mEtlocation, "23.79,90.41");
        save(add);
        assertEquals("Thank you for adding Fire Service. Your post will be visible within 24 hours.", successText());
        // After the retry the stored value is just "199", not repeated, so the refused attempt
        // left nothing appended.
        assertEquals("199", userPosts(user, "fire-service").getJSONObject(0).getString("control_room"));
    }
}
