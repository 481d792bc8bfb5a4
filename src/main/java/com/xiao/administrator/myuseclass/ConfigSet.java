/*
 * Holds the server endpoint URLs and app keys, plus helpers that turn price, commission and JiFen
 * strings into formatted numbers. Each URL field is MainUrl plus a fixed path, built once per
 * instance by field initializers, and the getters just return those strings. ItemCommission and
 * ItemFavorite each create their own instance when they need one.
 */
package com.xiao.administrator.myuseclass;

import java.text.DecimalFormat;

public class ConfigSet {
    /**
     * Read from the taolego.MainUrl system property, with the fixed default when the property is
     * unset. It must stay declared above the URL fields, because field initializers run in order
     * and a later declaration would make every URL start with "null".
     */
    private String MainUrl  = System.getProperty("taolego.MainUrl", "http://shop.example/");
    private String HotSearchKeysUrl =MainUrl+"hotSearchKeys.php";
    private String AppUpdateCheckUrl = MainUrl+"CheckAndroidAppUpdate.php";
    private String MemberUrl     =MainUrl+"Member/actMember.php";
    private String ZhuanTiUrl    =MainUrl+"ZhuanTi/zhuanTiList.php";
    private String WXShareZhuanTiUrl    =MainUrl+"ZhuanTi/WXShareZhuanTiPage.php";
    private String ViewZhuanTiUrl   =MainUrl+"ZhuanTi/zhuanTiViewHtml.php";
    private String ItemFavoriteUrl = MainUrl+"ItemFavorite/ActItemFavorite.php";
    private String ItemDetailUrl   =MainUrl+"Items/GetItemDetail.php";
    private String JiFenItemUrl    =MainUrl+"JiFenItem/GetJiFenItems.php";
    private String FengLeiUrl = MainUrl+"GetFengLei.php";
    private String ItemsUrl = MainUrl+"Items/SearchItemsGet_2.php";
    private String TieJiaItemsUrl = MainUrl+"GetTieJiaItems.php";
    private String TeiJieFenLeiUrl = MainUrl+"getJiuKuaiFenLei.php";
    private String HomeFengLei = MainUrl+"GetHomeFengLei.php";
    private  String HomeBanner = MainUrl+"GetIndexBanner.php";
    private  String Ordersurl  = MainUrl+"Orders/GetMyFangXianOrders.php";
    private  String MoneyTiXianUrl  = MainUrl+"Orders/MoneyTiXian.php";

    private  String HelpCenterUrl  = MainUrl+"HelpCenter.php";
    private  String AboutUsUrl  = MainUrl+"aboutUS.php";
    private  String ItemsDaPeiUrl  = MainUrl+"DaPei/GetItemsDaPei.php";

    private String AlimamaCode =  "YOUR_ALIMAMA_PID";
    private String ReViewUrl = MainUrl+"ReView/actReView.php";
    private String WXApp_ID = "YOUR_WX_APP_ID";
    public String GetUpdateUrl(){
        return AppUpdateCheckUrl;
    };
    public String GetWXApp_ID(){
        return WXApp_ID;
    };
    public String GetMemberUrl(){
        return MemberUrl;
    };
    public String GetItemFavoriteUrl(){
        return ItemFavoriteUrl;
    };
    public String GetOrdersurl(){
        return Ordersurl;
    }
    public String GetItemDetailUrl(){
        return ItemDetailUrl;
    };
    public String GetJiFenItemUrl(){
        return JiFenItemUrl;
    };
    public String GetZhuanTiUrl(){
        return ZhuanTiUrl;
    }
    public String GetViewZhuanTiUrl(){
        return ViewZhuanTiUrl;
    }
    public String GetTeiJieFenLeiUrl(){
        return TeiJieFenLeiUrl;
    }
    public String GetWXShareZhuanTiUrl(){
        return WXShareZhuanTiUrl;
    };

    public String GetHotSearchKeysUrl(){
        return HotSearchKeysUrl;
    }
    public String MoneyTiXianUrl(){
        return MoneyTiXianUrl;
    };
    public String GetHelpCenterUrl(){
        return HelpCenterUrl;
    }
    public String GetAboutUsUrl(){
        return AboutUsUrl;
    }
    public String GetItemsDaPeiUrl(){
        return  ItemsDaPeiUrl;
    };
    public String GetReViewUrl(){
        return ReViewUrl;
    }
    public String GetItemsUrl(){
        return ItemsUrl;
    };
    public String GetFengLei(){
        return FengLeiUrl;
    };
    public String GetHomeFengLei(){
        return HomeFengLei;
    };
    public String GetTieJiaItemsUrl(){
        return TieJiaItemsUrl;
    };
    public String GetAlimamaCode(){
        return AlimamaCode;
    };
    public String GetHomeBanner(){
        return HomeBanner;
    };
    /**
     * The rate is divided by 10000, then multiplied by the sold price, by 0.3 and by 100. Example:
     * SoldPrice "100" and CommissionRate "500" give 0.05, then 100*0.05*0.3*100 = 150, returned as
     * "150".
     */
    public String GetMySetCommission(String SoldPrice,String CommissionRate){
        //获取自己设定的佣金金额,单位为分
        String NewCommission  = "0";
        try{
            // The "#" pattern drops the fraction using DecimalFormat's default half-even rounding,
            // so 12.5 becomes "12" and 13.5 becomes "14".
            DecimalFormat df = new DecimalFormat("#");
            double dCommissionRate = (Double.valueOf(CommissionRate))/10000;

            double dCommission = (Double.valueOf(SoldPrice)*dCommissionRate*0.3*100);
            NewCommission=df.format(dCommission);
        }
        catch (Exception e){

        }
        // A null or non-numeric argument throws inside the try, the exception is swallowed, and
        // the "0" default is returned.
        return NewCommission;
    };

    /**
     * 将数值除以100后保留两位小数点
     */
    public  String FormartStr(String OldJiFen) {
        //保留两位小数,将字符串转化为浮点数，浮点数相除，将浮点数转化为字符串
        String NewJiFen ="0.00";
        // Null or empty input returns "0.00" without parsing; other non-numeric text throws
        // NumberFormatException to the caller.
        if(OldJiFen!=null&&OldJiFen.length()>0){
            DecimalFormat df = new DecimalFormat("######0.00");
            // Example: "12345" becomes 123.45, formatted as "123.45"; "5" becomes "0.05" because
            // the pattern forces a leading digit and two decimals.
            double dOldJiFen =Double.valueOf(OldJiFen)/100;
            NewJiFen = df.format(dOldJiFen);
        }
        return NewJiFen;
    };

    //整数值的double去掉小数部分，否则原样转换成字符串
    public static String doubleTrans2(double num) {
        // A value equal to its rounded long prints without a fraction, so 3.0 gives "3" while 3.5
        // gives "3.5".
        if(Math.round(num)-num == 0)
            return String.valueOf((long)num);
        return String.valueOf(num);
    }
}
