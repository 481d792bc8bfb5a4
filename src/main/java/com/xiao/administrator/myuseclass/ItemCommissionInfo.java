/*
 * Holds one item's string fields, which callers fill in and ItemCommission and ItemFavorite read
 * to build query parameters.
 */
package com.xiao.administrator.myuseclass;

public class ItemCommissionInfo {
    public String OpenID    ;
    public String Price     ;
    public String JiFeng ;
    public String Commission;
    public String CommissionRate;
    public String SpTitle    ;
    public String SpPic      ;
    public String ShopType   ;


}
