package net.ess3.api.events;

import java.math.BigDecimal;

import org.bukkit.entity.Player;

/** Stand-in of EssentialsX's event for a balance change, whose new balance a listener may set. */
public class UserBalanceUpdateEvent {
    private final Player player;
    private final BigDecimal oldBalance;
    private BigDecimal newBalance;

    public UserBalanceUpdateEvent(Player player, BigDecimal oldBalance, BigDecimal newBalance) {
        this.player = player;
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
    }

    public Player getPlayer() { return player; }

    public BigDecimal getOldBalance() { return oldBalance; }

    public BigDecimal getNewBalance() { return newBalance; }

    public void setNewBalance(BigDecimal newBalance) { this.newBalance = newBalance; }
}
