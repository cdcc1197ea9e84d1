/*
 * Language codes that AppLanguageUtils accepts as map keys, each equal to its locale's language.
 */
package com.calvonex.smart.gk.m.lan;

/*
 * 定义所有支持的语言
 * */
public class ConstantLanguages {
    /**
     * 简体中文
     */
    public static final String SIMPLIFIED_CHINESE = "zh";
    /**
     * 英语
     */
    public static final String ENGLISH = "en";
    /**
     * 韩语
     */
    public static final String KOREAN = "ko";

    /**
     * Japanese; maps to Locale.JAPAN.
     */
    public static final String JAPAN = "ja";
}
