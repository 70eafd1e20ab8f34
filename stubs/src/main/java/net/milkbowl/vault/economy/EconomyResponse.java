package net.milkbowl.vault.economy;

/** Stand-in of Vault's answer to a deposit or withdrawal. */
public interface EconomyResponse {
    boolean transactionSuccess();
}
