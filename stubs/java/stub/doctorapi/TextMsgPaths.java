// Part of the doctor-api stand-in (DoctorApiServer): the text-message polling of ChatService. Messages are the seed's
// "textMsgs", each from a patient (from = cusId); a doctor gets those of their patients until they acknowledge them.
package stub.doctorapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

class TextMsgPaths {
    static void register(DoctorApiServer s) {
        s.handle("/api/msg/text/msg/load", r -> {
            JsonObject d = s.doctor(r);
            if (d == null) {
                return DoctorApiServer.expired();
            }
            return DoctorApiServer.ok(waiting(s, d));
        });
        // ids: "T0002,T0001," (trailing comma)
        s.handle("/api/msg/text/msg/loaded", r -> {
            JsonObject d = s.doctor(r);
            if (d == null) {
                return DoctorApiServer.expired();
            }
            List<String> ids = Arrays.asList(DoctorApiServer.str(r.json(), "ids").split(","));
            for (JsonElement e : waiting(s, d)) {
                if (ids.contains(DoctorApiServer.str(e.getAsJsonObject(), "id"))) {
                    e.getAsJsonObject().addProperty("loaded", true);
                }
            }
            return DoctorApiServer.ok(null);
        });
    }

    /** The doctor's messages not yet acknowledged. */
    private static JsonArray waiting(DoctorApiServer s, JsonObject doctor) {
        Set<String> patients = s.patients(doctor);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("textMsgs")) {
            JsonObject o = e.getAsJsonObject();
            if (patients.contains(DoctorApiServer.str(o, "from")) && !o.has("loaded")) {
                out.add(o);
            }
        }
        return out;
    }
}
