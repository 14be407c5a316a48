// Stand-in for Dropbox's FullAccount (the surface this app calls): the account id and email.
// Not the real SDK.
package com.dropbox.core.v2.users;

public class FullAccount {
    private final String accountId;
    private final String email;

    public FullAccount(String accountId, String email) {
        this.accountId = accountId;
        this.email = email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }
}
