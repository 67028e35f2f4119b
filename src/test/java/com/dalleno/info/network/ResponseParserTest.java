/*
 * Exercises ResponseParser on hand-written JSON replies: the status-and-message envelope, a data
 * array read as model lists, and a data object read as the user. Replies whose data is missing or
 * of the other shape are expected to give null, not an empty list.
 */
package com.dalleno.info.network;

import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.StoreModel;
import com.dalleno.info.model.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void envelopeGivesStatusAndMessage() throws Exception {
        Response ok = ResponseParser.parseResponse(new JSONObject("{\"status\":1,\"message\":\"Done\"}"));
        assertEquals(1, ok.getSuccess());
        assertEquals("Done", ok.getMessage());

        // A missing message reads as "", a missing status leaves the message unread too.
        assertEquals("", ResponseParser.parseResponse(new JSONObject("{\"status\":0}")).getMessage());
        Response noStatus = ResponseParser.parseResponse(new JSONObject("{\"message\":\"x\"}"));
        assertEquals(0, noStatus.getSuccess());
        assertNull(noStatus.getMessage());
    }

    @Test
    public void dataArrayBecomesModels() throws Exception {
        // The id is a JSON number while the ratings and parking are strings, and the models keep
        // each as given.
        JSONObject reply = new JSONObject("{\"status\":1,\"data\":[{\"id\":7,\"post_type\":\"store\",\"title\":\"Shop\","
                + "\"location\":\"23.78,90.40\",\"ratings_average\":\"4.5\",\"ratings_users\":\"2\",\"store_parking\":\"2\"}]}");
        List<FeturedModel> posts = ResponseParser.feturedModelList(reply);
        assertEquals(1, posts.size());
        assertEquals("store", posts.get(0).getPost_type());
        assertEquals("4.5", posts.get(0).getRatings_average());

        // The same reply parsed as a second model type: one data array serves either list.
        StoreModel store = ResponseParser.storeModels(reply).get(0);
        assertEquals(7, store.getId());
        assertEquals("2", store.getStore_parking());
        assertEquals("23.78,90.40", store.getLocation());
    }

    @Test
    public void dataObjectBecomesTheUser() throws Exception {
        UserModel user = ResponseParser.userModel(new JSONObject(
                "{\"status\":1,\"data\":{\"user_id\":12,\"username\":\"ann\",\"first_name\":\"Ann\"}}"));
        assertEquals(12, user.getUser_id());
        assertEquals("ann", user.getUsername());
        assertEquals("Ann", user.getFirst_name());
    }

    @Test
    public void missingOrWrongTypedDataGivesNull() throws Exception {
        JSONObject noData = new JSONObject("{\"status\":0,\"message\":\"No more records\"}");
        JSONObject objectData = new JSONObject("{\"status\":1,\"data\":{\"user_id\":1}}");
        // An empty array is still an array, so userModel, which needs an object, gives null.
        JSONObject arrayData = new JSONObject("{\"status\":1,\"data\":[]}");
        assertNull(ResponseParser.bankModels(noData));
        // An object where the list parsers need an array gives null.
        assertNull(ResponseParser.filterModelList(objectData));
        assertNull(ResponseParser.getRateList(objectData));
        assertNull(ResponseParser.userModel(arrayData));
        assertNull(ResponseParser.userModel(noData));
    }
}
