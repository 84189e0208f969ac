package io.midenix.pulsar.broker.oauth;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.IncorrectClaimException;
import io.jsonwebtoken.InvalidClaimException;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.MissingClaimException;
import io.jsonwebtoken.lang.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OAuthValidation {

    public static final String CLAIM_NAME_SCOPE = "scope";

    /**
     * Checks that the token has a non-empty subject claim.
     *
     * @param jwt parsed auth token as a JWT
     * @param subjectClaim what token property name to treat as the subject
     * @throws MissingClaimException Validation fails
     */
    public static void validateSubject(Jwt<?, Claims> jwt, String subjectClaim) throws JwtException {
        String subject = jwt.getBody()
                .get(subjectClaim, String.class);

        // hasText rejects null, empty and whitespace-only subjects alike.
        if (!Strings.hasText(subject)) {
            // "(present)" stands in for the expected value in the message, because any non-blank
            // subject is accepted.
            throw newMissingClaimException(jwt, subjectClaim, "(present)");
        }
    }

    /**
     * Checks that the token's scope claim contains at least one of the required scopes.
     *
     * @param jwt parsed auth token as a JWT
     * @param requiredScopes the scopes of which at least one is required
     * @throws MissingClaimException or IncorrectClaimException Validation fails
     */
    public static void validateScopes(Jwt<?, Claims> jwt, Collection<String> requiredScopes) throws JwtException {
        // With no required scopes, every token passes, even one with no scope claim.
        if (requiredScopes.size() == 0) {
            return;
        }
        String scopeValue = jwt.getBody()
                .get(CLAIM_NAME_SCOPE, String.class);
        if (scopeValue == null) {
            throw newMissingClaimException(jwt, CLAIM_NAME_SCOPE, requiredScopes);
        }
        // Scopes are separated by whitespace
        List<String> actual = Arrays.asList(scopeValue.split("\\s+"));
        // One shared scope is enough: "read write" passes when the required scopes are {write,
        // admin}.
        if (Collections.disjoint(actual, requiredScopes)) {
            throw newIncorrectClaimException(jwt, CLAIM_NAME_SCOPE, requiredScopes, actual);
        }
    }

    /**
     * Perform token validation against an expected audience("aud") claim value.
     *
     * @param jwt parsed auth token as a JWT
     * @param audience the audience that is required
     * @throws MissingClaimException or IncorrectClaimException Validation fails
     */
    public static void validateAudience(Jwt<?, Claims> jwt, String audience) throws JwtException {

        // "aud" may hold a single string or an array of strings, so both forms are handled below.
        Object aud = jwt.getBody().get("aud");

        if (aud == null) {
            throw newMissingClaimException(jwt, "aud", audience);
        }

        if (aud instanceof List) {
            // contains compares with equals, so non-string elements never match and simply lead to
            // the mismatch error.
            List<String> actual = (List<String>) aud;
            if (!actual.contains(audience)) {
                throw newIncorrectClaimException(jwt, "aud", audience, actual);
            }
        } else if (aud instanceof String) {
            // Exact, case-sensitive match; "Api" does not satisfy "api".
            if (!aud.equals(audience)) {
                throw newIncorrectClaimException(jwt, "aud", audience, aud);
            }
        } else {
            // neither a list nor a string - fail validation
            throw newIncorrectClaimException(jwt, "aud", audience, aud);
        }

    }

    /**
     * The claim value recorded on the exception is the expected value, since the claim itself is
     * absent.
     */
    private static MissingClaimException newMissingClaimException(Jwt<?, Claims> jwt, String claimName,
                                                                  Object expectedValue) {
        String msg = String.format("Expected %s claim to be: %s, but was not present in the JWT claims.",
                claimName, expectedValue);
        MissingClaimException ex = new MissingClaimException(jwt.getHeader(), jwt.getBody(), msg);
        ex.setClaimName(claimName);
        ex.setClaimValue(expectedValue);
        return ex;
    }

    private static InvalidClaimException newIncorrectClaimException(Jwt<?, Claims> jwt, String claimName,
                                                                    Object expectedValue, Object actualValue) {
        String msg = String.format("Expected %s claim to be: %s, but was: %s.",
                claimName, expectedValue, actualValue);
        // The claim value set below is the expected value; the actual one appears only in the
        // message.
        InvalidClaimException ex = new IncorrectClaimException(jwt.getHeader(), jwt.getBody(), msg);
        ex.setClaimName(claimName);
        ex.setClaimValue(expectedValue);
        return ex;
    }
}
