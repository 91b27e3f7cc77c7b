/*
 * Shared constants: a fixed date string and a number formatter with four decimal places.
 */
package com.ai.bss.software.funcalculation;

import java.text.DecimalFormat;

public class GenUtils {
    public static final String FIX_DATE="2020-08-01";
    public static final DecimalFormat DF=new DecimalFormat("######0.0000");
}
