/*
 * Reads discovery metadata and a key set from JSON files and prints their fields, then reads a
 * token file, makes the token unsecured so a keyless parser accepts it, prints its scopes and
 * roles, and runs the subject, audience and scope validations on it.
 */
package io.midenix.pulsar.broker.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.midenix.pulsar.broker.jwks.JsonWebKey;
import io.midenix.pulsar.broker.jwks.JsonWebKeySet;
import io.midenix.pulsar.broker.oauth.OAuthMetadata;
import io.midenix.pulsar.broker.oauth.OAuthUtils;
import io.midenix.pulsar.broker.oauth.OAuthValidation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs the library's jobs on a caller's files:
 * METADATA_JSON JWKS_JSON TOKEN_FILE AUDIENCE [SCOPE...]
 */
public class OAuthExample {

    public static void main(String[] args) throws IOException {
        Map<String, Object> values = new ObjectMapper().readValue(new File(args[0]), Map.class);
        OAuthMetadata metadata = OAuthMetadata.fromValues(values);
        System.out.println("issuer: " + metadata.getIssuer());
        System.out.println("authorization endpoint: " + metadata.getAuthorizationUri());
        System.out.println("token endpoint: " + metadata.getTokenUri());
        System.out.println("jwks uri: " + metadata.getJwksUri());
        System.out.println("additional attributes: " + metadata.getAdditionalAttributes().keySet());

        try (InputStream in = new FileInputStream(args[1])) {
            for (JsonWebKey key : JsonWebKeySet.parse(in).getKeys()) {
                System.out.printf("key: kid=%s kty=%s alg=%s use=%s%n",
                        key.getKeyId(), key.getKeyType(), key.getAlgorithm(), key.getUse());
            }
        }

        // trim drops surrounding whitespace, such as a trailing newline, which would otherwise be
        // read as part of the token's last segment.
        String token = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8).trim();
        // The parser is built without a key, and parseClaimsJwt takes only unsecured tokens, so
        // the signed token is first turned into its unsecured form; no signature is checked here.
        Jwt<?, Claims> jwt = Jwts.parserBuilder().build().parseClaimsJwt(OAuthUtils.transformToUnsecuredJwt(token));
        System.out.println("scopes: " + OAuthUtils.getScopes(jwt));
        System.out.println("roles: " + OAuthUtils.getAuthzRoles(jwt, "roles"));

        // Arguments after the audience are the required scopes; with exactly four arguments the
        // list is empty, which validateScopes passes for any token.
        List<String> scopes = Arrays.asList(args).subList(4, args.length);
        check("subject", () -> OAuthValidation.validateSubject(jwt, "sub"));
        check("audience", () -> OAuthValidation.validateAudience(jwt, args[3]));
        check("scopes", () -> OAuthValidation.validateScopes(jwt, scopes));
    }

    /**
     * Runs one validation and prints ok or the failure message; only JwtException is caught, so
     * any other exception ends main.
     */
    private static void check(String name, Runnable validation) {
        try {
            validation.run();
            System.out.println(name + " check: ok");
        } catch (JwtException e) {
            System.out.println(name + " check: " + e.getMessage());
        }
    }
}
