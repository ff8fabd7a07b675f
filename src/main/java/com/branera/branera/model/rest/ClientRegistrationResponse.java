/*
 * Holds the single value from a client registration reply; the field is named success but is read
 * and written as the token through getToken and setToken.
 */
package com.branera.branera.model.rest;

public class ClientRegistrationResponse {
    private String success;

    public ClientRegistrationResponse(String success) {
        this.success = success;
    }

    public ClientRegistrationResponse() {
    }

    public String getToken() {
        return success;
    }

    public void setToken(String token) {
        this.success = token;
    }
}
