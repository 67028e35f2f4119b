package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The in-memory data of the backend stand-in (users, posts, ratings, terms, uploaded files, places)
 * and the actions of the API that network/ServerManager speaks. It is loaded from /backend/seed.json at start.
 * Every public method is synchronized, so parallel requests are safe.
 */
final class Store {

    static final String BANKS = "banks";
    static final String STATION = "gas-filling-station";
    static final String FIRE = "fire-service";
    static final String RESTAURANT = "restaurant";
    static final String STORE = "store";

    /** The taxonomy that holds a post type's categories (fire-service has none). */
    private static final Map<String, String> CATEGORY_TAXONOMY = new HashMap<String, String>();
    static {
        CATEGORY_TAXONOMY.put(BANKS, "bank-types");
        CATEGORY_TAXONOMY.put(STATION, "filling-station");
        CATEGORY_TAXONOMY.put(RESTAURANT, "restaurant-type");
        CATEGORY_TAXONOMY.put(STORE, "store-cat");
    }
    private static final String BANK_NAMES = "names";

    /** Post keys read from the seed as plain strings; the other output keys are computed. */
    private static final List<String> SEED_KEYS = Arrays.asList("title", "location", "address",
            "bank_help_line_no", "contact", "control_room", "image", "more_images", "card_image",
            "open_hour", "open_hour_type", "close_hour", "close_hour_type", "close_day", "email",
            "website", "social_link", "product_type", "store_parking");

    private static final Pattern LOCATION = Pattern.compile(
            "^\\s*-?\\d+(\\.\\d+)?([eE]-?\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?([eE]-?\\d+)?\\s*$");

    static final class User {
        int id;
        String username;
        String firstName;
        String email;
        String password;
    }

    static final class Post {
        int id;
        String type;
        int owner;
        boolean featured;
        Map<String, String> fields = new HashMap<String, String>();
        List<Integer> categories = new ArrayList<Integer>();
        List<Integer> bankNames = new ArrayList<Integer>();
        Set<Integer> adSlots = new LinkedHashSet<Integer>();
        // rater key -> rating; app users are keyed by their id, seeded ratings by "seed-N"
        Map<String, Double> ratings = new LinkedHashMap<String, Double>();

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Term {
        int id;
        String name;
    }

    static final class Place {
        String placeId;
        String name;
        String address;
        double lat;
        double lng;
    }

    static final class Upload {
        final byte[] data;
        final String contentType;

        Upload(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final Map<Integer, User> users = new TreeMap<Integer, User>();
    private final Map<Integer, Post> posts = new TreeMap<Integer, Post>();
    private final Map<String, List<Term>> terms = new LinkedHashMap<String, List<Term>>();
    private final List<Place> places = new ArrayList<Place>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private int nextUserId = 1;
    private int nextPostId = 1;
    private int nextUploadNo = 1;

    // ------------------------------------------------------------------ seed

    static Store loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("/backend/seed.json is not on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Store store = new Store();
            store.load(JsonParser.parseReader(reader).getAsJsonObject());
            return store;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("user_id").getAsInt();
            u.username = str(o, "username");
            u.firstName = str(o, "first_name");
            u.email = str(o, "email");
            u.password = str(o, "password");
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("terms").entrySet()) {
            List<Term> list = new ArrayList<Term>();
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                Term term = new Term();
                term.id = e.getAsJsonObject().get("id").getAsInt();
                term.name = str(e.getAsJsonObject(), "name");
                list.add(term);
            }
            terms.put(t.getKey(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.type = str(o, "post_type");
            p.owner = o.get("owner").getAsInt();
            p.featured = o.has("featured") && o.get("featured").getAsBoolean();
            for (String key : SEED_KEYS) {
                p.fields.put(key, str(o, key));
            }
            p.categories.addAll(intList(o, "categories"));
            p.bankNames.addAll(intList(o, "bank_names"));
            p.adSlots.addAll(intList(o, "ad_slots"));
            if (o.has("ratings")) {
                int n = 1;
                for (JsonElement r : o.getAsJsonArray("ratings")) {
                    p.ratings.put("seed-" + n++, r.getAsDouble());
                }
            }
            posts.put(p.id, p);
            nextPostId = Math.max(nextPostId, p.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place pl = new Place();
            pl.placeId = str(o, "place_id");
            pl.name = str(o, "name");
            pl.address = str(o, "address");
            pl.lat = o.get("lat").getAsDouble();
            pl.lng = o.get("lng").getAsDouble();
            places.add(pl);
        }
    }

    private static List<Integer> intList(JsonObject o, String key) {
        List<Integer> list = new ArrayList<Integer>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ dispatch

    /** Runs one JSON action posted to /api/<file>. */
    synchronized JsonObject call(String file, JsonObject req) {
        String action = str(req, "action");
        if (file.equals("user.php")) {
            if (action.equals("signup")) return signup(req);
            if (action.equals("login")) return login(req);
        } else if (file.equals("post.php")) {
            if (action.equals("get_featured_and_popular_collection")) return collection(req);
            if (action.equals("get_universal_add")) return universalAd(req);
            if (action.equals("get_search_post_data")) return search(req);
            if (action.equals("get_user_post_list")) return userPosts(req);
            if (action.equals("get_post_type_categories")) return categories(req);
            if (action.equals("get_bank_post_data")) return list(req, BANKS);
            if (action.equals("get_gas_filling_station")) return list(req, STATION);
            if (action.equals("get_fire_service_post_data")) return list(req, FIRE);
            if (action.equals("get_restaurant_post_data")) return list(req, RESTAURANT);
            if (action.equals("get_store_post_data")) return list(req, STORE);
        } else if (file.equals("addpost.php")) {
            if (action.equals("add_post_bank")) return addPost(req, BANKS);
            if (action.equals("add_fire_service")) return addPost(req, FIRE);
            if (action.equals("add_post_filling_station")) return addPost(req, STATION);
            if (action.equals("add_store")) return addPost(req, STORE);
            if (action.equals("add_restaurant")) return addPost(req, RESTAURANT);
            if (action.equals("add_rating")) return addRating(req);
        } else {
            return error("Unknown API file: " + file);
        }
        return error(action.isEmpty() ? "Missing action" : "Unknown action: " + action);
    }

    // ------------------------------------------------------------------ user.php

    private JsonObject signup(JsonObject req) {
        String email = str(req, "email").trim();
        String name = str(req, "name").trim();
        String password = str(req, "password");
        if (email.isEmpty()) return error("Please enter email");
        if (name.isEmpty()) return error("Please enter username");
        if (password.isEmpty()) return error("Please enter password");
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return error("This email is already registered");
            if (u.username.equalsIgnoreCase(name)) return error("This username is already taken");
        }
        User u = new User();
        u.id = nextUserId++;
        u.username = name;
        u.firstName = "";
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return ok("Registration successful", userJson(u));
    }

    /** "username" may hold the username or the email (the app labels the field email). */
    private JsonObject login(JsonObject req) {
        String name = str(req, "username").trim();
        String password = str(req, "password");
        for (User u : users.values()) {
            boolean match = u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name);
            if (!name.isEmpty() && match && u.password.equals(password)) {
                return ok("Login successful", userJson(u));
            }
        }
        return error("Invalid username or password");
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("first_name", u.firstName);
        o.addProperty("email", u.email);
        return o;
    }

    // ------------------------------------------------------------------ post.php

    /** taxonomy "featured": flagged posts of post_name; "ad": posts of post_name in slot cat_id. */
    private JsonObject collection(JsonObject req) {
        String type = str(req, "post_name").trim();
        String taxonomy = str(req, "taxonomy").trim();
        List<Post> rows = new ArrayList<Post>();
        if (taxonomy.equals("featured")) {
            for (Post p : newestFirst()) {
                if (p.type.equals(type) && p.featured) rows.add(p);
            }
            return ok("Featured " + type, postArray(rows));
        }
        if (taxonomy.equals("popular")) {
            // Not flagged in the seed: the rated posts of the type, best average first.
            for (Post p : byRating(new ArrayList<Post>(posts.values()))) {
                if (p.type.equals(type) && !p.ratings.isEmpty()) rows.add(p);
            }
            return ok("Popular " + type, postArray(rows));
        }
        if (taxonomy.equals("ad")) {
            Integer slot = parseInt(str(req, "cat_id"));
            for (Post p : newestFirst()) {
                if (p.type.equals(type) && slot != null && p.adSlots.contains(slot)) rows.add(p);
            }
            return rows.isEmpty() ? error("No ads found") : ok("Ads", postArray(rows));
        }
        return error("Unknown taxonomy: " + taxonomy);
    }

    /** Posts of any type placed in ad slot cat_id. */
    private JsonObject universalAd(JsonObject req) {
        Integer slot = parseInt(str(req, "cat_id"));
        List<Post> rows = new ArrayList<Post>();
        for (Post p : newestFirst()) {
            if (slot != null && p.adSlots.contains(slot)) rows.add(p);
        }
        return rows.isEmpty() ? error("No ads found") : ok("Ads", postArray(rows));
    }

    private JsonObject search(JsonObject req) {
        String text = str(req, "post_title").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return error("Please enter a search text");
        List<Post> rows = new ArrayList<Post>();
        for (Post p : newestFirst()) {
            if (p.get("title").toLowerCase(Locale.ROOT).contains(text)) rows.add(p);
        }
        return ok(rows.size() + " results", postArray(rows));
    }

    /** The owner's posts of one type, newest first, "limit" (default 20) a page. */
    private JsonObject userPosts(JsonObject req) {
        String type = str(req, "post_type").trim();
        Integer owner = parseInt(str(req, "userid"));
        List<Post> rows = new ArrayList<Post>();
        for (Post p : newestFirst()) {
            if (p.type.equals(type) && owner != null && p.owner == owner) rows.add(p);
        }
        int page = Math.max(1, intValue(req.get("page"), 1));
        int limit = intValue(req.get("limit"), 20);
        JsonObject r = page(rows, page, limit);
        return r != null ? r : ok("No records found", new JsonArray());
    }

    private JsonObject categories(JsonObject req) {
        String taxonomy = str(req, "post_type").trim();
        List<Term> list = terms.get(taxonomy);
        if (list == null) return error("Unknown post type: " + taxonomy);
        JsonArray data = new JsonArray();
        for (Term t : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("taxonomy", taxonomy);
            data.add(o);
        }
        return ok("Categories", data);
    }

    /**
     * The five list actions. cat_id (and for banks name) filter on term ids; the rows are ordered
     * by distance from latitud/longitude when both parse, else by rating average (then newest).
     */
    private JsonObject list(JsonObject req, String type) {
        String catId = str(req, "cat_id").trim();
        String nameId = type.equals(BANKS) ? str(req, "name").trim() : "";
        List<Post> rows = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.type.equals(type) && hasId(catId, p.categories) && hasId(nameId, p.bankNames)) {
                rows.add(p);
            }
        }
        final double[] from = parsePoint(str(req, "latitud"), str(req, "longitude"));
        if (from != null) {
            rows.sort(Comparator.comparingDouble((Post p) -> distanceKm(from, location(p))));
        } else {
            rows = byRating(rows);
        }
        int page = Math.max(1, intValue(req.get("page"), 1));
        int limit = intValue(req.get("limit"), -1);
        JsonObject r = page(rows, page, limit);
        return r != null ? r : error("No more records");
    }

    /** One page of rows; limit <= 0 means all rows on page 1. Null for a page past the end. */
    private JsonObject page(List<Post> rows, int page, int limit) {
        if (limit <= 0) limit = Integer.MAX_VALUE;
        long start = (long) (page - 1) * limit;
        if (page > 1 && start >= rows.size()) return null;
        int end = (int) Math.min(rows.size(), start + limit);
        List<Post> slice = rows.subList((int) Math.min(start, rows.size()), end);
        return ok(slice.isEmpty() ? "No records found" : "Records found", postArray(slice));
    }

    /** An empty filter (or 0, the app's "All") keeps every post. */
    private static boolean hasId(String filter, List<Integer> ids) {
        if (filter.isEmpty() || filter.equals("0")) return true;
        Integer id = parseInt(filter);
        return id != null && ids.contains(id);
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<Post>(posts.values());
        list.sort((a, b) -> Integer.compare(b.id, a.id));
        return list;
    }

    private static List<Post> byRating(List<Post> rows) {
        List<Post> list = new ArrayList<Post>(rows);
        list.sort((a, b) -> {
            int c = Double.compare(average(b), average(a));
            return c != 0 ? c : Integer.compare(b.id, a.id);
        });
        return list;
    }

    // ------------------------------------------------------------------ addpost.php

    /** add_post_bank, add_fire_service, add_post_filling_station, add_store, add_restaurant. */
    private JsonObject addPost(JsonObject req, String type) {
        Integer userId = parseInt(str(req, "userid"));
        if (userId == null || !users.containsKey(userId)) return error("Unknown user, please login again");
        String title = str(req, "post_title").trim();
        if (title.isEmpty()) return error("Please enter name");
        String location = str(req, "location");
        if (location(location) == null) return error("Please enter location as \"latitude,longitude\"");

        Post p = new Post();
        p.type = type;
        p.owner = userId;
        p.fields.put("title", title);
        p.fields.put("location", location.replaceAll("\\s", ""));
        p.fields.put("address", str(req, "address"));
        try {
            if (type.equals(BANKS)) {
                p.fields.put("bank_help_line_no", str(req, "bank_help_line"));
                p.bankNames.addAll(termIds(str(req, "bank_name"), BANK_NAMES));
                p.categories.addAll(termIds(str(req, "categories"), CATEGORY_TAXONOMY.get(type)));
            } else if (type.equals(FIRE)) {
                p.fields.put("contact", str(req, "contact"));
                p.fields.put("control_room", str(req, "control_room"));
            } else {
                copy(req, p, "contact", "open_hour", "open_hour_type", "close_hour", "close_hour_type",
                        "close_day", "email", "website");
                if (type.equals(STATION)) {
                    // description, service_des and special_day are kept but never read back
                    copy(req, p, "description", "service_des", "special_day");
                    p.categories.addAll(termIds(str(req, "categories"), CATEGORY_TAXONOMY.get(type)));
                } else {
                    p.fields.put("social_link", str(req, "sociallink"));
                    p.fields.put("post_content", str(req, "post_content"));
                    p.categories.addAll(termIds(str(req, "category"), CATEGORY_TAXONOMY.get(type)));
                    if (type.equals(STORE)) {
                        p.fields.put("store_parking", str(req, "parking"));
                        copy(req, p, "product_type");
                    } else {
                        copy(req, p, "parking", "menu"); // restaurant: kept, never read back
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
        p.id = nextPostId++;
        posts.put(p.id, p);
        return ok("Post added successfully", new JsonPrimitive(String.valueOf(p.id)));
    }

    private static void copy(JsonObject req, Post p, String... keys) {
        for (String key : keys) {
            p.fields.put(key, str(req, key));
        }
    }

    /** Comma-joined term ids, each of which must exist in the taxonomy. */
    private List<Integer> termIds(String csv, String taxonomy) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String part : csv.split(",")) {
            if (part.trim().isEmpty()) continue;
            Integer id = parseInt(part);
            if (id == null || termName(taxonomy, id) == null) {
                throw new IllegalArgumentException("Unknown " + taxonomy + " id: " + part.trim());
            }
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /** One rating per user and post; rating again replaces the user's earlier rating. */
    private JsonObject addRating(JsonObject req) {
        Double rating = parseDouble(str(req, "give_ratings"));
        if (rating == null || rating < 0.5 || rating > 5) return error("Please select a rating");
        Integer userId = parseInt(str(req, "userid"));
        if (userId == null || !users.containsKey(userId)) return error("Please login first for give Rate");
        Integer postId = parseInt(str(req, "postid"));
        Post p = postId == null ? null : posts.get(postId);
        if (p == null) return error("Unknown post");
        p.ratings.put(String.valueOf(userId), rating);

        JsonObject o = new JsonObject();
        o.addProperty("ratings_average", averageText(p));
        o.addProperty("ratings_users", String.valueOf(p.ratings.size()));
        o.addProperty("ratings_score", plain(score(p)));
        JsonArray data = new JsonArray();
        data.add(o);
        return ok("Thanks for rating", data);
    }

    // ------------------------------------------------------------------ imageupload.php

    /**
     * upload_feture_image sets the post's image (stations show it as news_image too);
     * upload_multiple_image appends to more_images (imagetype store/more) or card_image (menu).
     * The file is kept in memory and served at http://<host>/uploads/<name>.
     */
    synchronized JsonObject upload(Map<String, String> form, String fileName, String contentType,
                                   byte[] data, String host) {
        String action = form.containsKey("action") ? form.get("action") : "";
        boolean feature = action.equals("upload_feture_image");
        if (!feature && !action.equals("upload_multiple_image")) {
            return error(action.isEmpty() ? "Missing action" : "Unknown action: " + action);
        }
        Integer postId = parseInt(form.containsKey("postid") ? form.get("postid") : "");
        Post p = postId == null ? null : posts.get(postId);
        if (p == null) return error("Unknown post");
        if (data == null || data.length == 0) return error("Please select an image");
        String field = "image";
        if (!feature) {
            String imageType = form.containsKey("imagetype") ? form.get("imagetype").trim() : "";
            if (imageType.equals("store") || imageType.equals("more")) {
                field = "more_images";
            } else if (imageType.equals("menu")) {
                field = "card_image";
            } else {
                return error("Unknown imagetype: " + imageType);
            }
        }
        // The name must not contain "," because image lists are comma-joined.
        String safe = (fileName == null ? "" : fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "p" + p.id + "-" + (nextUploadNo++) + "-" + (safe.isEmpty() ? "image" : safe);
        uploads.put(name, new Upload(data, contentType));
        String url = "http://" + host + "/uploads/" + name;
        String old = p.get(field);
        p.fields.put(field, feature || old.isEmpty() ? url : old + "," + url);
        return ok("Image uploaded successfully", new JsonPrimitive(url));
    }

    synchronized Upload getUpload(String name) {
        return uploads.get(name);
    }

    // ------------------------------------------------------------------ maps

    synchronized JsonObject placeDetails(String placeId) {
        for (Place pl : places) {
            if (pl.placeId.equals(placeId)) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", pl.lat);
                location.addProperty("lng", pl.lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("place_id", pl.placeId);
                result.addProperty("name", pl.name);
                result.addProperty("formatted_address", pl.address);
                result.add("geometry", geometry);
                JsonObject o = new JsonObject();
                o.addProperty("status", "OK");
                o.add("result", result);
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "NOT_FOUND");
        return o;
    }

    synchronized JsonObject autocomplete(String input) {
        String text = input.trim().toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (Place pl : places) {
            if (pl.name.toLowerCase(Locale.ROOT).contains(text)
                    || pl.address.toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject sf = new JsonObject();
                sf.addProperty("main_text", pl.name);
                sf.addProperty("secondary_text", pl.address);
                JsonObject o = new JsonObject();
                o.addProperty("place_id", pl.placeId);
                o.addProperty("description", pl.name + ", " + pl.address);
                o.add("structured_formatting", sf);
                predictions.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("predictions", predictions);
        return o;
    }

    // ------------------------------------------------------------------ post JSON

    private JsonArray postArray(List<Post> rows) {
        JsonArray a = new JsonArray();
        for (Post p : rows) {
            a.add(postJson(p));
        }
        return a;
    }

    /** Every post carries the keys of all the app's post models; strings are never null; no "distance". */
    private JsonObject postJson(Post p) {
        boolean bank = p.type.equals(BANKS);
        boolean fire = p.type.equals(FIRE);
        boolean station = p.type.equals(STATION);
        String categories = categoryNames(p);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("post_type", p.type);
        o.addProperty("title", p.get("title"));
        o.addProperty("location", p.get("location"));
        o.addProperty("address", p.get("address"));
        o.addProperty("bank_address", bank ? p.get("address") : "");
        o.addProperty("fire_address", fire ? p.get("address") : "");
        o.addProperty("bank_help_line_no", p.get("bank_help_line_no"));
        o.addProperty("station_contact", fire ? p.get("contact") : "");
        o.addProperty("contact", p.get("contact"));
        o.addProperty("control_room", p.get("control_room"));
        o.addProperty("post_categories", categories);
        o.addProperty("service", station ? categories : "");
        o.addProperty("image", p.get("image"));
        o.addProperty("news_image", station ? p.get("image") : "");
        o.addProperty("more_images", p.get("more_images"));
        o.addProperty("card_image", p.get("card_image"));
        o.addProperty("cart_image", p.get("card_image"));
        for (String key : new String[] {"open_hour", "open_hour_type", "close_hour", "close_hour_type",
                "close_day", "email", "website", "social_link", "product_type", "store_parking"}) {
            o.addProperty(key, p.get(key));
        }
        o.addProperty("ratings_average", averageText(p));
        o.addProperty("ratings_users", p.ratings.isEmpty() ? "" : String.valueOf(p.ratings.size()));
        return o;
    }

    private String categoryNames(Post p) {
        String taxonomy = CATEGORY_TAXONOMY.get(p.type);
        StringBuilder sb = new StringBuilder();
        for (int id : p.categories) {
            String name = taxonomy == null ? null : termName(taxonomy, id);
            if (name != null) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(name);
            }
        }
        return sb.toString();
    }

    private String termName(String taxonomy, int id) {
        List<Term> list = terms.get(taxonomy);
        if (list != null) {
            for (Term t : list) {
                if (t.id == id) return t.name;
            }
        }
        return null;
    }

    private static double score(Post p) {
        double sum = 0;
        for (double r : p.ratings.values()) {
            sum += r;
        }
        return sum;
    }

    private static double average(Post p) {
        return p.ratings.isEmpty() ? 0 : score(p) / p.ratings.size();
    }

    /** "" when unrated, else one decimal such as "4.3". */
    private static String averageText(Post p) {
        if (p.ratings.isEmpty()) return "";
        return BigDecimal.valueOf(average(p)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    /** A request value as a string; "" when missing, null or not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** A number or a numeric string (the app sends "limit" as -1 or "50"); else the default. */
    private static int intValue(JsonElement e, int def) {
        if (e == null || !e.isJsonPrimitive()) return def;
        Double d = parseDouble(e.getAsString());
        return d == null ? def : (int) Math.floor(d);
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double parseDouble(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[] location(Post p) {
        return location(p.get("location"));
    }

    /** "lat,lng" in range, else null. */
    private static double[] location(String text) {
        if (!LOCATION.matcher(text).matches()) return null;
        String[] parts = text.split(",");
        return parsePoint(parts[0], parts[1]);
    }

    private static double[] parsePoint(String lat, String lng) {
        Double a = parseDouble(lat);
        Double b = parseDouble(lng);
        if (a == null || b == null || Math.abs(a) > 90 || Math.abs(b) > 180) return null;
        return new double[] {a, b};
    }

    /** Great-circle distance; posts without a usable location sort last. */
    private static double distanceKm(double[] from, double[] to) {
        if (to == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
