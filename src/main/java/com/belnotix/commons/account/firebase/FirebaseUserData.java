/*
 * Plain holder for a user's ID, email, display name and token.
 */
package com.belnotix.commons.account.firebase;

public class FirebaseUserData {

    public String uid;
    public String email;
    public String name;

    public String token;

}
