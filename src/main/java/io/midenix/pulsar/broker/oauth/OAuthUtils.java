package io.midenix.pulsar.broker.oauth;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class OAuthUtils {
    /**
     * Auth Token Scopes.
     */
    public static final String CLAIM_NAME_SCOPE = "scope";

    /**
     * Get Auth Token scopes as a list of strings.
     *
     * @param jwt parsed JWT token to extract the scopes from
     * @return a collection of scopes as a list of strings
     * @throws JwtException when the token has invalid type or cannot be parsed
     */
    public static List<String> getScopes(Jwt<?, Claims> jwt) throws JwtException {
        return getScopes(jwt, CLAIM_NAME_SCOPE);
    }

    /**
     * Get Auth Token scopes as a list of strings.
     *
     * @param jwt parsed JWT token to extract the scopes from
     * @param scopeClaimName the name of the scope claim
     * @return a collection of scopes as a list of strings
     * @throws JwtException when the token has invalid type or cannot be parsed
     */
    public static List<String> getScopes(Jwt<?, Claims> jwt, String scopeClaimName)
            throws JwtException {
        // A missing claim gives null, not an empty list, so callers must tell "no claim" apart
        // from "no scopes".
        String scopeValue = jwt.getBody()
                .get(scopeClaimName, String.class);
        if (scopeValue == null) {
            return null;
        }
        // Scopes are separated by whitespace
        return Arrays.asList(scopeValue.split("\\s+"));
    }

    /**
     * Get the roles from the authenticated token subject.
     *
     * @param jwt parsed JWT token to extract the roles from
     * @param roleClaimName the name of the role claim
     * @return a list of role names associated to the JWT subject
     * @throws JwtException when the token has invalid type or cannot be parsed
     * @throws IllegalArgumentException when the roles claim (specified by the "roleClaimName" parameter) cannot be parsed
     */
    public static List<String> getAuthzRoles(Jwt<?, Claims> jwt, String roleClaimName) throws JwtException {
        // Accepts a JSON array of strings or a single string, so "admin" gives ["admin"]. A
        // missing claim gives an empty list, and any other type is rejected.
        Object rolesValue = jwt.getBody()
                .get(roleClaimName);
        if (rolesValue == null) {
            return Collections.emptyList();
        }
        if (rolesValue instanceof List<?>) {
            try {
                // The cast fails on the first non-string element, e.g. ["a", 1], and is reported
                // as IllegalArgumentException.
                return ((List<?>) rolesValue).stream().map(String.class::cast).collect(Collectors.toList());
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("unprocessable roles claim");
            }
        } else if (rolesValue instanceof String) {
            return Collections.singletonList((String) rolesValue);
        } else {
            throw new IllegalArgumentException("unprocessable roles claim");
        }
    }

    // Internals

    private static final String JOSE_HEADER_UNSECURED_ENCODED = "eyJhbGciOiJub25lIn0";

    /**
     * Returns a JWT token with the signature part removed and the header replaced by an unsecured one.
     *
     * @param token jwt token
     * @return unsecured jwt token without signature
     */
    public static String transformToUnsecuredJwt(final String token) {
        // split drops trailing empty strings, so "h.b." yields only two parts. A token with an
        // empty signature is therefore rejected by the length check.
        final String[] parts = token.split("\\."); // header, body, signature
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid JWT token");
        }
        final StringBuilder sb = new StringBuilder(128);
        // The result keeps the body unchanged and ends with '.', leaving the signature part empty.
        sb.append(JOSE_HEADER_UNSECURED_ENCODED)
                .append('.')
                .append(parts[1])
                .append('.');
        return sb.toString();
    }
}
