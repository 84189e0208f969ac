/*
 * Checks that JsonWebKeySet.parse turns each entry of the "keys" array into a JsonWebKey with its
 * known members split out, and that a key lacking "kty" fails the whole parse.
 */
package io.midenix.pulsar.broker.jwks;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JsonWebKeySetTest {

    /**
     * Swaps single quotes for double ones so JSON can be written in Java strings without escapes;
     * as a result, test text cannot hold a literal apostrophe.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void parseReadsEveryKeyWithItsMembers() throws IOException {
        List<JsonWebKey> keys = JsonWebKeySet.parse(json("{'keys': ["
                + "{'kty': 'RSA', 'kid': 'r1', 'alg': 'RS256', 'use': 'sig', 'n': 'AQAB0', 'e': 'AQAB'},"
                + "{'kty': 'EC', 'crv': 'P-256', 'x': 'xx', 'y': 'yy'}]}")).getKeys();

        assertEquals(2, keys.size());
        JsonWebKey rsa = keys.get(0);
        assertEquals("RSA", rsa.getKeyType());
        assertEquals("r1", rsa.getKeyId());
        assertEquals("RS256", rsa.getAlgorithm());
        assertEquals("sig", rsa.getUse());
        assertEquals("AQAB", rsa.getAdditionalAttributes().get("e"));
        // Two remain, "n" and "e", because kty, kid, alg and use are taken out of the attributes.
        assertEquals(2, rsa.getAdditionalAttributes().size());

        JsonWebKey ec = keys.get(1);
        assertEquals("EC", ec.getKeyType());
        assertNull(ec.getKeyId());
        assertEquals("P-256", ec.getAdditionalAttributes().get("crv"));
        // The three are crv, x and y, since the key has no kid, alg or use.
        assertEquals(3, ec.getAdditionalAttributes().size());
    }

    @Test
    void parseRejectsAKeyWithoutType() {
        // The message is the one JsonWebKey.fromValues throws, and it comes through parse
        // unchanged.
        assertEquals("Attribute 'kty' has missing value", assertThrows(IllegalArgumentException.class,
                () -> JsonWebKeySet.parse(json("{'keys': [{'kid': 'r1'}]}"))).getMessage());
    }
}
