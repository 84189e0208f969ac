package io.midenix.pulsar.broker.jwks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One key of a JSON Web Key Set (RFC 7517).
 */
public class JsonWebKey {

    private final String keyType;
    private final String keyId;
    private final String algorithm;
    private final String use;
    private final Map<String, Object> additionalAttributes;

    public JsonWebKey(String keyType, String keyId, String algorithm, String use,
                      Map<String, Object> additionalAttributes) {
        this.keyType = keyType;
        this.keyId = keyId;
        this.algorithm = algorithm;
        this.use = use;
        this.additionalAttributes = Collections.unmodifiableMap(additionalAttributes);
    }

    public String getKeyType() {
        return keyType;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getUse() {
        return use;
    }

    public Map<String, Object> getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * Builds the key from one JSON object of a JWK Set's "keys" array; members other than the
     * known ones (e.g. "n", "e", "crv", "x", "y") are kept as additional attributes.
     */
    public static JsonWebKey fromValues(Map<String, Object> map) {
        // Copied so the removals below leave the caller's map untouched.
        Map<String, Object> values = new HashMap<>(map);

        String keyType = (String) values.remove("kty");
        if (keyType == null) {
            throw new IllegalArgumentException("Attribute 'kty' has missing value");
        }
        String keyId = (String) values.remove("kid");
        String algorithm = (String) values.remove("alg");
        String use = (String) values.remove("use");

        return new JsonWebKey(keyType, keyId, algorithm, use, values);
    }
}
