/*
 * Parses a JSON Web Key Set: the stream is read as a JSON object, its "keys" array is taken, and
 * each entry map is turned into a JsonWebKey by JsonWebKey.fromValues.
 */
package io.midenix.pulsar.broker.jwks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JsonWebKeySet {
    /**
     * Shared across all parse calls; a Jackson ObjectReader is immutable and can be reused.
     */
    private static final ObjectReader objectReader = new ObjectMapper().readerFor(Map.class);

    private List<JsonWebKey> keys;

    public List<JsonWebKey> getKeys() {
        return keys;
    }

    public void setKeys(List<JsonWebKey> keys) {
        this.keys = keys;
    }

    public static JsonWebKeySet parse(InputStream is) throws IOException {
        JsonWebKeySet jwks = new JsonWebKeySet();
        Map<String, Object> document = objectReader.readValue(is);
        // If the document has no "keys" member, this yields null and the stream call below throws
        // NullPointerException.
        List<Map<String, Object>> keys = (List<Map<String, Object>>) document.get("keys");
        jwks.setKeys(keys.stream().map(JsonWebKey::fromValues).collect(Collectors.toList()));
        return jwks;
    }
}
