/*
 * Stand-in for Cloud Firestore's Query. Only its type is used (CollectionReference is one); no
 * query member is called.
 */
package com.google.firebase.firestore;

public class Query {
    Query() {
    }
}
