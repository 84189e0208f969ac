/*
 * Checks that OAuthMetadata.fromValues reads the issuer and the authorization, token and JWKS
 * endpoints from a discovery map and keeps every other entry as an additional attribute. It also
 * checks that its input map is left unchanged and that an absent or unparsable endpoint is
 * rejected with a message naming the attribute.
 */
package io.midenix.pulsar.broker.oauth;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OAuthMetadataTest {

    /**
     * Builds a new map on each call, so one copy can be handed to fromValues and another kept to
     * compare against.
     */
    private static Map<String, Object> discovery() {
        Map<String, Object> values = new HashMap<>();
        values.put("issuer", "https://auth.example.com");
        values.put("authorization_endpoint", "https://auth.example.com/authorize");
        values.put("token_endpoint", "https://auth.example.com/token");
        values.put("jwks_uri", "https://auth.example.com/jwks.json");
        values.put("scopes_supported", Arrays.asList("read", "write"));
        return values;
    }

    @Test
    void fromValuesReadsTheKnownAttributesAndKeepsTheOthers() {
        Map<String, Object> values = discovery();
        OAuthMetadata metadata = OAuthMetadata.fromValues(values);

        assertEquals("https://auth.example.com", metadata.getIssuer());
        assertEquals("/authorize", metadata.getAuthorizationUri().getPath());
        assertEquals("/token", metadata.getTokenUri().getPath());
        assertEquals("/jwks.json", metadata.getJwksUri().getPath());
        // Only scopes_supported is left once the four known attributes are taken out.
        assertEquals(Collections.singletonMap("scopes_supported", Arrays.asList("read", "write")),
                metadata.getAdditionalAttributes());
        // A fresh discovery() equal to the passed map shows that fromValues removed nothing from
        // its argument.
        assertEquals(discovery(), values);
    }

    @Test
    void fromValuesRejectsAMissingOrMalformedAttribute() {
        Map<String, Object> missing = discovery();
        missing.remove("token_endpoint");
        assertEquals("Attribute 'token_endpoint' has missing value",
                assertThrows(IllegalArgumentException.class, () -> OAuthMetadata.fromValues(missing)).getMessage());

        Map<String, Object> malformed = discovery();
        // A value that is no URL at all is reported with the value itself quoted in the message.
        malformed.put("jwks_uri", "not a url");
        assertEquals("Attribute 'jwks_uri' has invalid value 'not a url'",
                assertThrows(IllegalArgumentException.class, () -> OAuthMetadata.fromValues(malformed)).getMessage());
    }
}
