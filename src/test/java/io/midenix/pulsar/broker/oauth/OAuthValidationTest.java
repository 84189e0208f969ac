/*
 * Tests the three OAuthValidation checks on tokens from OAuthUtilsTest.token, which always carry
 * sub "alice" plus one named claim, so token("x", 1) serves as a token with nothing else. Failures
 * are asserted as jjwt claim exceptions: MissingClaimException for an absent claim and
 * IncorrectClaimException for a wrong value, each reporting the claim name.
 */
package io.midenix.pulsar.broker.oauth;

import io.jsonwebtoken.IncorrectClaimException;
import io.jsonwebtoken.InvalidClaimException;
import io.jsonwebtoken.MissingClaimException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static io.midenix.pulsar.broker.oauth.OAuthUtilsTest.token;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OAuthValidationTest {

    /**
     * These are the required scopes; a token needs any one of them, not both.
     */
    private static final List<String> WRITE_OR_ADMIN = Arrays.asList("write", "admin");

    /**
     * Asserts both the exception type and the claim name it reports.
     */
    private static void assertClaimError(Class<? extends InvalidClaimException> type, String claim,
                                         Executable check) {
        assertEquals(claim, assertThrows(type, check).getClaimName());
    }

    @Test
    void validateSubjectPassesAPresentSubjectAndRejectsAMissingOne() {
        assertDoesNotThrow(() -> OAuthValidation.validateSubject(token("x", 1), "sub"));
        // The checked claim name is a parameter, so "user" is missing even though sub is set.
        assertClaimError(MissingClaimException.class, "user",
                () -> OAuthValidation.validateSubject(token("x", 1), "user"));
    }

    @Test
    void validateSubjectRejectsABlankSubject() {
        // A subject made only of whitespace counts as missing.
        assertClaimError(MissingClaimException.class, "user",
                () -> OAuthValidation.validateSubject(token("user", "  "), "user"));
    }

    @Test
    void validateScopesNeedsOneSharedScope() {
        assertDoesNotThrow(() -> OAuthValidation.validateScopes(token("scope", "read write"), WRITE_OR_ADMIN));
        IncorrectClaimException ex = assertThrows(IncorrectClaimException.class,
                () -> OAuthValidation.validateScopes(token("scope", "read"), WRITE_OR_ADMIN));
        assertEquals("scope", ex.getClaimName());
        // The reported value is the required list, not the scopes the token held.
        assertEquals(WRITE_OR_ADMIN, ex.getClaimValue());
    }

    @Test
    void validateScopesWithNoneRequiredPassesAnyToken() {
        // With no required scope, even a token that has no scope claim passes.
        assertDoesNotThrow(() -> OAuthValidation.validateScopes(token("x", 1), Collections.emptyList()));
    }

    @Test
    void validateAudiencePassesTheRequiredAudienceAndRejectsAnother() {
        assertDoesNotThrow(() -> OAuthValidation.validateAudience(token("aud", "api"), "api"));
        // Audience matching is case sensitive.
        assertClaimError(IncorrectClaimException.class, "aud",
                () -> OAuthValidation.validateAudience(token("aud", "Api"), "api"));
    }

    @Test
    void validateAudienceTakesAListAndRejectsOtherTypes() {
        assertDoesNotThrow(() -> OAuthValidation.validateAudience(token("aud", Arrays.asList("web", "api")), "api"));
        assertThrows(IncorrectClaimException.class,
                () -> OAuthValidation.validateAudience(token("aud", Arrays.asList("web", "app")), "api"));
        // A numeric audience is rejected even when it prints as the required string.
        assertThrows(IncorrectClaimException.class, () -> OAuthValidation.validateAudience(token("aud", 5), "5"));
    }

    @Test
    void missingScopeOrAudienceClaimsAreNamed() {
        // A missing scope claim fails here, while getScopes only returns null for it.
        assertClaimError(MissingClaimException.class, "scope",
                () -> OAuthValidation.validateScopes(token("x", 1), WRITE_OR_ADMIN));
        assertClaimError(MissingClaimException.class, "aud", () -> OAuthValidation.validateAudience(token("x", 1), "api"));
    }
}
