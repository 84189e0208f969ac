/*
 * Tests OAuthUtils on real tokens, each signed with jjwt, turned unsecured by
 * transformToUnsecuredJwt and parsed by a keyless parser; OAuthValidationTest builds its tokens
 * through token() as well. It covers the transform, scope reading from the default or a named
 * claim, and role reading from a list, a single string or an absent claim.
 */
package io.midenix.pulsar.broker.oauth;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.UnsupportedJwtException;
import io.jsonwebtoken.security.Keys;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OAuthUtilsTest {

    /**
     * Keys.hmacShaKeyFor needs at least 32 bytes, the 256 bits HS256 asks for; the key is never
     * used to verify.
     */
    static String signed(Map<String, Object> claims) {
        return Jwts.builder().setClaims(claims)
                .signWith(Keys.hmacShaKeyFor(new byte[32]), SignatureAlgorithm.HS256).compact();
    }

    /** A token as a caller reads it: signed, made unsecured by the library, then parsed. */
    static Jwt<?, Claims> token(Map<String, Object> claims) {
        return Jwts.parserBuilder().build()
                .parseClaimsJwt(OAuthUtils.transformToUnsecuredJwt(signed(claims)));
    }

    /**
     * Every token gets sub "alice" plus one more claim, and naming "sub" replaces the subject.
     */
    static Jwt<?, Claims> token(String name, Object value) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("sub", "alice");
        claims.put(name, value);
        return token(claims);
    }

    @Test
    void transformToUnsecuredJwtMakesASignedTokenReadable() {
        Map<String, Object> claims = Collections.singletonMap("sub", "alice");
        // A keyless parser rejects the token while it is signed, which is why the transform is
        // needed.
        assertThrows(UnsupportedJwtException.class, () -> Jwts.parserBuilder().build().parseClaimsJwt(signed(claims)));

        Jwt<?, Claims> jwt = token(claims);
        assertEquals("none", jwt.getHeader().get("alg"));
        assertEquals("alice", jwt.getBody().getSubject());
    }

    @Test
    void transformToUnsecuredJwtRejectsTokensWithoutThreeParts() {
        // An empty third part, as in "a.b.", fails just like two or four parts.
        for (String bad : Arrays.asList("a.b", "a.b.", "a.b.c.d")) {
            assertThrows(IllegalArgumentException.class, () -> OAuthUtils.transformToUnsecuredJwt(bad));
        }
    }

    @Test
    void getScopesReadsTheScopeClaimOrANamedOne() {
        // The double space still gives two scopes, with no empty entry.
        assertEquals(Arrays.asList("read", "write"), OAuthUtils.getScopes(token("scope", "read  write")));
        assertEquals(Arrays.asList("admin"), OAuthUtils.getScopes(token("scp", "admin"), "scp"));
    }

    @Test
    void getScopesWithoutTheClaimGivesNull() {
        // Without a name, only "scope" is read; when it is absent the result is null, not an empty
        // list.
        assertNull(OAuthUtils.getScopes(token("scp", "admin")));
    }

    @Test
    void getAuthzRolesReadsAListOfRoles() {
        assertEquals(Arrays.asList("admin", "user"),
                OAuthUtils.getAuthzRoles(token("roles", Arrays.asList("admin", "user")), "roles"));
    }

    @Test
    void getAuthzRolesTakesAStringOrNothingAndRejectsOtherTypes() {
        assertEquals(Arrays.asList("admin"), OAuthUtils.getAuthzRoles(token("roles", "admin"), "roles"));
        // Unlike getScopes, an absent roles claim gives an empty list.
        assertEquals(Collections.emptyList(), OAuthUtils.getAuthzRoles(token("roles", "admin"), "groups"));
        // A list with a non-string entry is rejected, and so is a number.
        assertThrows(IllegalArgumentException.class,
                () -> OAuthUtils.getAuthzRoles(token("roles", Arrays.asList("admin", 1)), "roles"));
        assertThrows(IllegalArgumentException.class,
                () -> OAuthUtils.getAuthzRoles(token("roles", 7), "roles"));
    }
}
