// Stand-in for Play services common (ClientSettings): the account a client connects for; null means
// the default account.
package common;

import android.accounts.Account;

public class ClientSettings {

    public final Account account;

    public ClientSettings(Account account) {
        this.account = account;
    }
}
