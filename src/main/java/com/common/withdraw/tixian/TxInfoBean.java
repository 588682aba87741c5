/*
 * A plain holder. money and user_money are public strings kept as text, and four private flags
 * with getters and setters track a row's ad, tip, pending and loading states; nothing here ties
 * the flags together.
 */
package com.common.withdraw.tixian;

/** One withdraw option of the withdraw page: its amount, the user's balance, and how its row stands. */
public class TxInfoBean {
    /**
     * WithdrawBaseViewModel sends this string as the amount to withdraw.
     */
    public String money;
    public String user_money;
    private boolean adShown;
    private boolean tipShown;
    private boolean pending;
    private boolean loading;

    public boolean isAdShown() { return adShown; }
    public void setAdShown(boolean adShown) { this.adShown = adShown; }
    public boolean isTipShown() { return tipShown; }
    public void setTipShown(boolean tipShown) { this.tipShown = tipShown; }
    public boolean isPending() { return pending; }
    public void setPending(boolean pending) { this.pending = pending; }
    public boolean isLoading() { return loading; }
    public void setLoading(boolean loading) { this.loading = loading; }
}
