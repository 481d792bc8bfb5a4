/*
 * Formats text for display: prices to at most two decimals, date-time strings down to their date,
 * and strings cut to a width in which characters from 0xA1 upward count double, ending with "...".
 * The methods share no state.
 */
package com.xiao.administrator.myuseclass;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clcom {
    //价格字符串格式化（最多两位小数）
    public  String FomatPrice(String sPrice) {
        DecimalFormat df = new DecimalFormat("#.##");
        // A non-numeric string throws NumberFormatException, which is not caught here.
        double dPrice = Double.valueOf(sPrice);
        String TempStr = df.format(dPrice);
        // DecimalFormat rounds half-even and drops trailing zeros, e.g. "12.50" gives "12.5" and
        // "12.345" gives "12.34", while "0.004" gives "0", which becomes "0.00".
        if (TempStr.equals("0")) {
            TempStr = "0.00";
        }
        return TempStr;
    }

    ///日期转换
    public static String getNowDateShort(String timeStr){
        try {
            // If the input does not parse with this pattern, the ParseException is printed and the
            // input is returned unchanged.
            SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = formatterDate.parse(timeStr);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            timeStr = formatter.format(currentTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    //////截取中文字符串
    public static String subStringCN(String str, int maxLength) {
        if(str != null) {
            String suffix = "...";
            int suffixLen =suffix.length();

            StringBuffer sbuffer = new StringBuffer();
            char chr[] = str.trim().toCharArray();
            int len = 0;
            for (int i = 0; i < chr.length; i++) {
                // Width counts a char from 0xA1 upward as 2 and anything lower as 1; this pass
                // only measures, so text within maxLength is returned as given, not trimmed.
                if (chr[i] >= 0xA1) {
                    len += 2;
                } else {
                    len++;
                }
            }

            // With maxLength 10 and "abcdefghijkl" (width 12), chars are kept while width plus 3
            // for the suffix stays at most 10, giving "abcdefg..."; with two-wide characters only
            // three fit, since a fourth would make 8+3=11.
            if (len > maxLength) {

                len = 0;
                for (int i = 0; i < chr.length; i++) {
                    if (chr[i] >= 0xA1) {
                        len += 2;
                        if (len+suffixLen > maxLength) {
                            break;
                        }
                        else {
                            sbuffer.append(chr[i]);
                        }
                    }else {
                        len++;
                        if (len +suffixLen> maxLength) {
                            break;
                        }
                        else {
                            sbuffer.append(chr[i]);
                        }
                    }
                }
                sbuffer.append(suffix);
                str = sbuffer.toString();
            }
        }
        return str;
    }
}
