/*
 * Holds OAuth 2.0 authorization server metadata. fromValues builds an instance from a parsed
 * attribute map. It removes the issuer, authorization, token and JWKS endpoint entries from a copy
 * of the map and validates each. Whatever remains becomes the read-only additional attributes. A
 * missing or malformed required value raises IllegalArgumentException.
 */
package io.midenix.pulsar.broker.oauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * OAuth 2.0 Authorization Server Metadata.
 */
public class OAuthMetadata {

    private final String issuer;
    private final URL authorizationUri;
    private final URL tokenUri;
    private final URL jwksUri;
    private final Map<String, Object> additionalAttributes;

    public OAuthMetadata(String issuer, URL authorizationUri, URL tokenUri, URL jwksUri,
                         Map<String, Object> additionalAttributes) {
        this.issuer = issuer;
        this.authorizationUri = authorizationUri;
        this.tokenUri = tokenUri;
        this.jwksUri = jwksUri;
        // The wrapper blocks changes through the getter, but it is a view, so later changes to the
        // passed map still show through.
        this.additionalAttributes = Collections.unmodifiableMap(additionalAttributes);
    }

    public String getIssuer() {
        return issuer;
    }

    public URL getAuthorizationUri() {
        return authorizationUri;
    }

    public URL getTokenUri() {
        return tokenUri;
    }

    public URL getJwksUri() {
        return jwksUri;
    }

    public Map<String, Object> getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * Builds the metadata from a map of attributes; attributes other than the
     * known ones are kept as additional attributes.
     */
    public static OAuthMetadata fromValues(Map<String, Object> map) {
        // Copied so that removing the recognised keys leaves the caller's map intact. For example,
        // a map with the four required keys plus "scopes_supported" leaves only "scopes_supported"
        // here.
        Map<String, Object> values = new HashMap<>(map);

        String issuer = parseString("issuer", values);
        URL authorizationUri = parseUrl("authorization_endpoint", values);
        URL tokenUri = parseUrl("token_endpoint", values);
        URL jwksUri = parseUrl("jwks_uri", values);

        return new OAuthMetadata(issuer, authorizationUri, tokenUri, jwksUri, values);
    }

    private static String parseString(String attr, Map<String, Object> values) {
        // remove both reads the attribute and keeps it out of the additional attributes. A value
        // that is present but not a String throws ClassCastException rather than
        // IllegalArgumentException.
        String value = (String) values.remove(attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format("Attribute '%s' has missing value", attr));
        }
        return value;
    }

    private static URL parseUrl(String attr, Map<String, Object> values) {
        String value = (String) values.remove(attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format("Attribute '%s' has missing value", attr));
        }
        try {
            // Only the form and protocol are checked here. A value without a known scheme fails
            // and is reported as an invalid value.
            return new URL(value);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(String.format("Attribute '%s' has invalid value '%s'", attr, value));
        }
    }
}
