package ClickSend.auth;

import ClickSend.Pair;

import java.util.List;
import java.util.Map;

/**
 * Implementations add their credentials into the query list or header map passed in, changing
 * those collections in place.
 */
public interface Authentication {
    /** Apply authentication settings to header and query params. */
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
