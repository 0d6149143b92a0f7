/*
 * A stand-in written for this project: the app's own "AppMngr" server (the JSON POST methods of
 * models/AppConstants METHOD_*, as AppointmentManagerAPIProvider calls them) and the SMS gateway's
 * send (/v3/sms/send, as SendSMSProvider calls it), over an in-memory store: users and passwords,
 * a free trial claimed once per user (7 days, 20 SMS), the subscription, the scheduled appointment
 * and event reminders (one SMS credit each, given back when deleted) and the SMS sent. No payment
 * can be taken here: the payment, top-up and unsubscribe pages say so and grant nothing.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the stubbed endpoints on a given HttpServer. Each AppMngr request is routed by the last
 * segment of its path into call, and its JSON reply goes back with HTTP 200, the outcome carried
 * in the Status and Message fields. The shared static store is used through methods synchronized
 * on the class, and the gateway handler locks the same class. RegisterUser and LoginUser need no
 * UserId; every other method needs a registered one. Credits are drawn through spend. Scheduling
 * first gives back the credits of the reminders it replaces, and deleting gives back one credit
 * per removed reminder. sentSms and pendingReminders return copies.
 */
public final class AppMngrEndpoints {

    static final int TRIAL_DAYS = 7, TRIAL_SMS = 20;

    /** A registered user: the RegisterUser fields, and the subscription once there is one. */
    static final class User {
        int id;
        JSONObject profile;
        boolean trialClaimed;
        String plan;
        Calendar subDate, expiryDate;
        int balance;
    }

    private static final Map<Integer, User> users = new LinkedHashMap<>();
    /** Pending reminders per user id: {AppointmentId or CustomerId, MobileNumber, SMSBody, DateTimeToSchedule, SMSType}. */
    private static final Map<Integer, List<JSONObject>> smsReminders = new LinkedHashMap<>();
    private static final Map<Integer, List<JSONObject>> eventReminders = new LinkedHashMap<>();
    /** Every SMS sent, instant SMS and gateway sends alike: {to, body}. */
    private static final List<JSONObject> sent = new ArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/AppointmentManager/api/AppMngr/", exchange -> {
            String method = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            JSONObject reply;
            try {
                reply = call(method, new JSONObject(LocalServer.body(exchange)), base(exchange));
            } catch (JSONException e) {
                reply = status("400", "Bad request: " + e.getMessage());
            }
            LocalServer.reply(exchange, 200, reply.toString());
        });
        server.createContext("/v3/sms/send", AppMngrEndpoints::gatewaySend);
        server.createContext("/AutoSMSPayment.aspx", exchange -> LocalServer.reply(exchange, 200,
                page("No payment can be taken by this local server: nothing was charged and no plan was granted.")));
        server.createContext("/AutoSMSPaymentEnd.aspx", exchange -> LocalServer.reply(exchange, 200,
                page("This local server grants no paid Auto SMS plan, so there is none to end.")));
    }

    private static synchronized JSONObject call(String method, JSONObject in, String base) throws JSONException {
        if (in.optString("SecureKey").isEmpty()) return status("401", "Secure key missing.");
        if (method.equals("RegisterUser")) return registerUser(in, base);
        if (method.equals("LoginUser")) return login(in, base);
        User user = users.get(in.optInt("UserId"));
        if (user == null) return status("404", "User not found.");
        switch (method) {
            case "ClaimForFreeTrial":
                if (user.trialClaimed) return status("409", "Free trial already claimed.");
                user.trialClaimed = true;
                user.plan = "Free Trial";
                user.subDate = Calendar.getInstance();
                user.expiryDate = Calendar.getInstance();
                user.expiryDate.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
                user.balance = TRIAL_SMS;
                return status("200", "Free trial activated.");
            case "GetSubscriptionDetails":
                if (user.plan == null) return status("404", "No Auto SMS plan found for this account.");
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                return status("200", "OK")
                        .put("SMSPlan", user.plan)
                        .put("SMSBalance", String.valueOf(user.balance))
                        .put("SubDate", format.format(user.subDate.getTime()))
                        .put("SubExpiryDate", format.format(user.expiryDate.getTime()))
                        // no payment is ever taken here, so the only subscription is the trial
                        .put("SubTransactionId", "0")
                        .put("TopupPaymentLink", base + "/AutoSMSPayment.aspx?UserId=" + user.id + "&Topup=1");
            case "ScheduleSMSReminders":
                return schedule(user, smsReminders, "AppointmentId", in.getJSONArray("Schedules"));
            case "ScheduleEventReminders":
                return schedule(user, eventReminders, "CustomerId", in.getJSONArray("Schedules"));
            case "DeleteSMSReminders":
                return delete(user, smsReminders, "AppointmentId", in.getJSONArray("Schedules"));
            case "DeleteEventReminders":
                return delete(user, eventReminders, "CustomerId", in.getJSONArray("Schedules"));
            case "SendInstantSMSToClient":
                JSONArray messages = in.getJSONArray("Schedules");
                String refused = spend(user, messages.length());
                if (refused != null) return status("402", refused);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    sent.add(new JSONObject().put("to", message.getString("MobileNumber")).put("body", message.getString("SMSBody")));
                }
                return status("200", messages.length() + " SMS sent.");
        }
        return status("404", "Unknown method " + method + ".");
    }

    private static JSONObject registerUser(JSONObject in, String base) throws JSONException {
        String mobile = in.optString("MobileNumber");
        if (mobile.isEmpty() || in.optString("Password").isEmpty()) return status("400", "Mobile number and password are required.");
        if (find(mobile) != null) return status("409", "This mobile number is already registered. Sign in instead.");
        User user = new User();
        user.id = users.size() + 1;
        user.profile = new JSONObject(in.toString());
        user.profile.remove("SecureKey");
        user.profile.put("UserId", user.id);
        users.put(user.id, user);
        return status("200", "Registered.").put("UserId", user.id).put("PaymentLink", base + "/AutoSMSPayment.aspx?UserId=" + user.id);
    }

    private static JSONObject login(JSONObject in, String base) throws JSONException {
        User user = find(in.optString("MobileNumber"));
        // as the app reads it: Status 200 with UserId 0 is a refused login
        if (user == null || !user.profile.optString("Password").equals(in.optString("Password")))
            return status("200", "").put("UserId", 0);
        JSONObject reply = new JSONObject(user.profile.toString());
        for (String field : new String[]{"FirstName", "LastName", "Email", "CompanyName", "NatureOfBusiness", "UserTimeZone", "UserTimeZoneName"})
            reply.put(field, user.profile.optString(field));
        return reply.put("Status", "200").put("Message", "Signed in.").put("PaymentLink", base + "/AutoSMSPayment.aspx?UserId=" + user.id);
    }

    private static JSONObject schedule(User user, Map<Integer, List<JSONObject>> store, String key, JSONArray schedules) throws JSONException {
        List<JSONObject> pending = store.computeIfAbsent(user.id, id -> new ArrayList<>());
        // a new batch replaces what is pending for the same appointments / customers
        List<JSONObject> replaced = new ArrayList<>();
        for (int i = 0; i < schedules.length(); i++)
            for (JSONObject old : pending)
                if (old.getString(key).equals(schedules.getJSONObject(i).getString(key)) && !replaced.contains(old)) replaced.add(old);
        user.balance += replaced.size();
        String refused = spend(user, schedules.length());
        if (refused != null) {
            user.balance -= replaced.size();
            return status("402", refused);
        }
        pending.removeAll(replaced);
        for (int i = 0; i < schedules.length(); i++) pending.add(schedules.getJSONObject(i));
        return status("200", schedules.length() + " reminder(s) scheduled.");
    }

    private static JSONObject delete(User user, Map<Integer, List<JSONObject>> store, String key, JSONArray schedules) throws JSONException {
        List<JSONObject> pending = store.computeIfAbsent(user.id, id -> new ArrayList<>());
        int before = pending.size();
        for (int i = 0; i < schedules.length(); i++) {
            String id = schedules.getJSONObject(i).getString(key);
            pending.removeIf(old -> old.optString(key).equals(id));
        }
        user.balance += before - pending.size();
        return status("200", (before - pending.size()) + " reminder(s) deleted.");
    }

    /** Takes count SMS credits, or says why not. */
    private static String spend(User user, int count) {
        if (user.plan == null || user.expiryDate.before(Calendar.getInstance())) return "No active Auto SMS plan.";
        if (user.balance < count) return "Insufficient SMS balance.";
        user.balance -= count;
        return null;
    }

    private static User find(String mobile) {
        for (User user : users.values()) if (user.profile.optString("MobileNumber").equals(mobile)) return user;
        return null;
    }

    /** The SMS gateway's send: Basic auth required; each message's status says whether it went. */
    private static void gatewaySend(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            LocalServer.reply(exchange, 401, "{\"http_code\":401,\"response_code\":\"UNAUTHORIZED\",\"response_msg\":\"Authorization required.\"}");
            return;
        }
        try {
            JSONArray messages = new JSONObject(LocalServer.body(exchange)).getJSONArray("messages");
            JSONArray results = new JSONArray();
            synchronized (AppMngrEndpoints.class) {
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    String to = message.optString("to");
                    boolean valid = to.matches("\\+\\d{6,15}");
                    if (valid) sent.add(new JSONObject().put("to", to).put("body", message.optString("body")));
                    results.put(new JSONObject().put("to", to).put("body", message.optString("body"))
                            .put("status", valid ? "SUCCESS" : "INVALID_RECIPIENT"));
                }
            }
            LocalServer.reply(exchange, 200, new JSONObject().put("http_code", 200).put("response_code", "SUCCESS")
                    .put("response_msg", "Messages queued for delivery.").put("data", new JSONObject().put("messages", results)).toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "{\"http_code\":400,\"response_code\":\"BAD_REQUEST\",\"response_msg\":\"Invalid JSON.\"}");
        }
    }

    /** The SMS sent so far, oldest first, each {to, body}. */
    public static synchronized List<JSONObject> sentSms() {
        return new ArrayList<>(sent);
    }

    /** The appointment (events false) or event (true) reminders pending for a user. */
    public static synchronized List<JSONObject> pendingReminders(int userId, boolean events) {
        return new ArrayList<>((events ? eventReminders : smsReminders).getOrDefault(userId, new ArrayList<>()));
    }

    private static JSONObject status(String status, String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("Status", status).put("Message", message);
        } catch (JSONException ignored) {
        }
        return reply;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static String page(String text) {
        return "<html><body><p>" + text + "</p></body></html>";
    }
}
