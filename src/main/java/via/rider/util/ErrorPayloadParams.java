package via.rider.util;

import java.util.HashMap;

/** Attributes of an error event: name, code, description and the flow it happened in. */
@SuppressWarnings("serial")
final class ErrorPayloadParams extends HashMap<String, String> {
    ErrorPayloadParams(String errorName, int errorCode, String description, String flowType) {
        put("error_name", errorName);
        put("error_code", String.valueOf(errorCode));
        put("description", description);
        put("flow_type", flowType);
    }
}
