// Stand-in for the Google API client's GoogleAccountCredential (the surface this app calls). There
// are no real accounts: a try or test picks the account name itself. Each request it initializes is
// signed "Authorization: Bearer stub-<account name>" and gets the back-off for server errors; with
// no account chosen, initializing a request fails with an IOException. Not the real library.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpBackOffUnsuccessfulResponseHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private static final String ACCOUNT_TYPE = "com.google";

    private String accountName;
    private BackOff backOff;

    protected GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    /** null clears the choice. */
    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    public final Account getSelectedAccount() {
        return accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
    }

    /** The system account chooser for Google accounts; the chosen name comes back as KEY_ACCOUNT_NAME. */
    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(getSelectedAccount(), null,
                new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (accountName == null) {
            throw new IOException("No Google account selected");
        }
        request.getHeaders().setAuthorization("Bearer stub-" + accountName);
        if (backOff != null) {
            request.setUnsuccessfulResponseHandler(new HttpBackOffUnsuccessfulResponseHandler(backOff));
        }
    }
}
