package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

/**
 * Stand-in for the platform's account lookup: the system property mc.accounts, as
 * tenantId:accountId,tenantId:accountId.
 */
public class AccountUtils {

    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>();
        for (String entry : System.getProperty("mc.accounts", "").split(",")) {
            String[] ids = entry.trim().split(":");
            if (ids.length == 2) {
                accounts.add(new Account(ids[0], ids[1]));
            }
        }
        return accounts;
    }
}
