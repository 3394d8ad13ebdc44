// Stand-in for Google Play services' AccountPicker: builds the intent asking the host to choose an account; the
// host answers with the chosen name in AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .putExtra("allowableAccountTypes", allowableAccountTypes);
    }
}
