/*
 * A stand-in written for this project: the data migration / online calendar API (MigrationService,
 * paths under AppConstants.MIGRATION_API) and the push "send" endpoint (FCMService), over an
 * in-memory store. JSON shapes follow the app's retrofit models; "Status" "200" means done.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MigrationEndpoints {

    /** Registered businesses by UserId (AddOrEditUser), with their services, slots and ratings. */
    public static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    /** Team members by MemberId; each holds its BusinessId. */
    public static final Map<Integer, JsonObject> MEMBERS = new LinkedHashMap<>();
    /** Team appointments by "BusinessId/BookedId". */
    public static final Map<String, JsonObject> TEAM_APPOINTMENTS = new LinkedHashMap<>();
    /** Pro users by email: business fields plus "Services", "Contacts" and "Appointments" arrays (seeded by tests). */
    public static final Map<String, JsonObject> PRO_USERS = new LinkedHashMap<>();
    /** Bodies posted to the push "send" endpoint. */
    public static final List<JsonObject> SENT = new ArrayList<>();
    private static int nextId = 100;

    static void register(HttpServer server) {
        server.createContext("/MMDDataMigration/api/", MigrationEndpoints::handle);
        // This stub answers every push send with one success and a made-up message id, without
        // checking the Authorization header or the target tokens, unlike FCM's legacy send
        // endpoint, which rejects a request that lacks a valid server key and reports a failure
        // for each token it cannot deliver to.
        server.createContext("/fcm/send", exchange -> {
            synchronized (MigrationEndpoints.class) {
                SENT.add(JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject());
            }
            LocalServer.reply(exchange, 200, "{\"multicast_id\":1,\"success\":1,\"failure\":0,\"canonical_ids\":0,"
                    + "\"results\":[{\"message_id\":\"m" + SENT.size() + "\"}]}");
        });
    }

    public static synchronized void clear() {
        USERS.clear();
        MEMBERS.clear();
        TEAM_APPOINTMENTS.clear();
        PRO_USERS.clear();
        SENT.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        JsonElement body = JsonParser.parseString(LocalServer.body(exchange));
        JsonObject out;
        synchronized (MigrationEndpoints.class) {
            out = answer(method, body, exchange.getRequestHeaders().getFirst("Host"));
        }
        if (out == null) {
            LocalServer.reply(exchange, 404, "no such method");
        } else {
            LocalServer.reply(exchange, 200, out.toString());
        }
    }

    private static JsonObject answer(String method, JsonElement json, String host) {
        if (json.isJsonArray()) { // SendAppointmentCompletedEmail: the emails asking for a rating
            return status("200", "Sent " + json.getAsJsonArray().size());
        }
        JsonObject in = json.getAsJsonObject();
        switch (method) {
            case "SearchBusiness": {
                JsonObject user = userByEmail(str(in, "SearchQuery"));
                if (user == null) return status("300", "User Not Found");
                JsonObject out = user.deepCopy();
                out.remove("Services");
                out.remove("Slots");
                out.add("Status", str("200"));
                out.add("Message", str("Success"));
                return out;
            }
            case "AddOrEditUser": {
                JsonObject user = userByEmail(str(in, "EmailId"));
                String id = user != null ? str(user, "UserId") : String.valueOf(nextId++);
                JsonObject saved = in.deepCopy();
                saved.addProperty("UserId", id);
                if (user != null) {
                    saved.add("Services", user.get("Services"));
                    saved.add("Slots", user.get("Slots"));
                } else {
                    saved.add("Services", new JsonObject());
                    saved.add("Slots", new JsonObject());
                }
                USERS.put(id, saved);
                return withUserId(status("200", "Success"), id);
            }
            case "AddOrEditService": {
                JsonObject user = USERS.get(str(in, "UserId"));
                if (user == null) return status("300", "User Not Found");
                user.getAsJsonObject("Services").add(str(in, "AppServiceId"), in);
                return withUserId(status("200", "Success"), str(in, "UserId"));
            }
            case "AddEditBusinessSlots": {
                JsonObject user = USERS.get(str(in, "UserId"));
                if (user == null) return status("300", "User Not Found");
                user.getAsJsonObject("Slots").add(str(in, "ServiceId") + "|" + str(in, "BusinessDay"), in.get("Slots"));
                return withUserId(status("200", "Success"), str(in, "UserId"));
            }
            case "UpdateSlotDuration":
                return update(str(in, "UserId"), "BusinessWorkingTime", in.get("BusinessWorkingTime"));
            case "UpdateBusinessRatings":
                return update(str(in, "UserId"), "Ratings", in.get("Ratings"));
            case "CreateBookingUrl": {
                if (!USERS.containsKey(str(in, "UserId"))) return status("300", "User Not Found");
                JsonObject out = status("200", "Success");
                out.addProperty("ApplicationUrl", host + "/Book/" + str(in, "UserId"));
                return out;
            }
            case "DeleteClientBooking":
                return status(USERS.containsKey(str(in, "BusinessUserId")) ? "200" : "300", "Deleted");
            case "AddEditTeamMember": {
                String business = str(in, "BusinessId");
                int id = in.get("MemberId").getAsInt();
                for (JsonObject m : MEMBERS.values()) {
                    if (str(m, "MemberEmail").equalsIgnoreCase(str(in, "MemberEmail")) && m.get("MemberId").getAsInt() != id) {
                        return status("300", "Email already registered");
                    }
                }
                if (id == 0) id = nextId++;
                JsonObject member = in.deepCopy();
                member.addProperty("MemberId", id);
                member.addProperty("MemberStatus", "ACTIVE");
                member.addProperty("BusinessId", business);
                MEMBERS.put(id, member);
                JsonObject out = status("200", "Success");
                out.addProperty("UserId", id);
                return out;
            }
            case "DeleteMember":
                return status(MEMBERS.remove(in.get("MemberId").getAsInt()) != null ? "200" : "300", "Deleted");
            case "GetAllTeamMembers": {
                JsonArray table = new JsonArray();
                for (JsonObject m : MEMBERS.values()) {
                    if (str(m, "BusinessId").equals(str(in, "BusinessId"))) table.add(m);
                }
                return dataset(table);
            }
            case "AuthenticateTeamMember": {
                for (JsonObject m : MEMBERS.values()) {
                    if (str(m, "MemberEmail").equalsIgnoreCase(str(in, "MemberEmail"))
                            && str(m, "MemberCode").equals(str(in, "MemberCode"))) {
                        JsonObject owner = USERS.get(str(m, "BusinessId"));
                        JsonObject out = status("200", "Success");
                        out.add("MemberId", m.get("MemberId"));
                        out.addProperty("BusinessId", Integer.parseInt(str(m, "BusinessId")));
                        out.addProperty("BusinessName", owner == null ? "" : str(owner, "BusinessName"));
                        out.add("MemberName", m.get("MemberName"));
                        out.addProperty("Currency", owner == null ? "" : str(owner, "Currency"));
                        return out;
                    }
                }
                return status("200", "Not found");
            }
            case "AddEditTeamAppointment": {
                String key = str(in, "BusinessId") + "/" + str(in, "BookedId");
                JsonObject saved = in.deepCopy();
                saved.addProperty("MobileNumber", str(in, "AppointMentMobileNumber"));
                TEAM_APPOINTMENTS.put(key, saved);
                return status("200", "Success");
            }
            case "DeleteTeamAppointment":
                return status(TEAM_APPOINTMENTS.remove(str(in, "BusinessId") + "/" + str(in, "BookedId")) != null ? "200" : "300", "Deleted");
            case "GetTeamAppointments": {
                // same day as AppointmentDate ("dd-MMM-yyyy hh:mm a"): the date part before the first space
                String day = str(in, "AppointmentDate").split(" ")[0];
                JsonArray table = new JsonArray();
                for (JsonObject a : TEAM_APPOINTMENTS.values()) {
                    if (str(a, "BusinessId").equals(str(in, "BusinessId")) && str(a, "AssignedToId").equals(str(in, "AssignedToId"))
                            && str(a, "AppointmentDateTime").startsWith(day + " ")) {
                        table.add(a);
                    }
                }
                return dataset(table);
            }
            case "AuthenticateProUser": {
                JsonObject pro = PRO_USERS.get(str(in, "EmailId"));
                if (pro == null) return status("300", "Invalid Pro user");
                JsonObject out = pro.deepCopy();
                out.remove("Services");
                out.remove("Contacts");
                out.remove("Appointments");
                out.add("Status", str("200"));
                return out;
            }
            case "GetProServices":
                return proData(str(in, "BusinessDetailsId"), "Services");
            case "GetProAllContacts":
                return proData(str(in, "BusinessDetailsId"), "Contacts");
            case "GetProContactsWithAppointmentsAndServices":
                return proData(str(in, "BusinessDetailsId"), "Appointments");
            case "SetImport": {
                for (JsonObject pro : PRO_USERS.values()) {
                    if (str(pro, "BusinessDetailsId").equals(str(in, "BusinessDetailsId"))) {
                        pro.add("IsImportedBefore", in.get("IsImportedBefore"));
                        return status("200", "Success");
                    }
                }
                return status("300", "No details found.");
            }
            default:
                return null;
        }
    }

    private static JsonObject proData(String businessId, String what) {
        for (JsonObject pro : PRO_USERS.values()) {
            if (str(pro, "BusinessDetailsId").equals(businessId)) {
                if (pro.getAsJsonArray(what).size() == 0) return status("300", "No details found.");
                JsonObject out = status("200", "Success");
                out.add("ContactServiceObject", pro.get(what));
                return out;
            }
        }
        return status("300", "No details found.");
    }

    private static JsonObject update(String userId, String field, JsonElement value) {
        JsonObject user = USERS.get(userId);
        if (user == null) return status("300", "User Not Found");
        user.add(field, value);
        return withUserId(status("200", "Success"), userId);
    }

    private static JsonObject userByEmail(String email) {
        for (JsonObject user : USERS.values()) {
            if (str(user, "EmailId").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static JsonObject dataset(JsonArray table) {
        JsonObject ds = new JsonObject();
        ds.add("Table", table);
        JsonObject out = status("200", "Success");
        out.add("ds", ds);
        return out;
    }

    private static JsonObject status(String status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("Status", status);
        out.addProperty("Message", message);
        return out;
    }

    private static JsonObject withUserId(JsonObject out, String userId) {
        out.addProperty("UserId", userId);
        return out;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement str(String value) {
        return new com.google.gson.JsonPrimitive(value);
    }
}
