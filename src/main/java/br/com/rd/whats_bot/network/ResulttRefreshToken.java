package br.com.rd.whats_bot.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of a token refresh post: the new token. Any other field of the server's JSON is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResulttRefreshToken {

    private String token;

    public String getToken() {
        return token;
    }
}
