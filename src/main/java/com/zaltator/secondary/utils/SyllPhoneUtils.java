/*
 * Looks up the IPA symbol for a short lowercase phone code through a lazily created singleton. The
 * map is static but is filled only by the private constructor, so lookups must go through
 * getInstance, which builds the instance on its first call.
 */
package com.zaltator.secondary.utils;

import java.util.HashMap;
import java.util.Map;

/**
* 国际音标转换
*/
public class SyllPhoneUtils {
    private static Map<String,String> syllPhoneMap = new HashMap<>();
    private static SyllPhoneUtils _instance = null;

    /**
     * Creates the instance, and with it the map contents, on the first call; later calls reuse it.
     */
    public static SyllPhoneUtils getInstance(){
        if(_instance == null){
            _instance = new SyllPhoneUtils();
        }
        return _instance;
    }

    private SyllPhoneUtils(){
        init();
    }

    /**
     * Exact, case-sensitive key match. An unknown code, including an uppercase one or null, gives
     * an empty string rather than null.
     */
    public String getPhoneBySyll(String sylll){
        if(syllPhoneMap.keySet().contains(sylll)){
            return syllPhoneMap.get(sylll);
        }else 
            return "";
        
    }

    /**
     * Two-letter keys cover vowels, diphthongs and two-letter consonants; single-letter keys map
     * mostly to themselves, except y, which maps to j. Every key is distinct, so each put sets one
     * entry.
     */
    private void init() {
        syllPhoneMap.put("aa", "ɑː");
        syllPhoneMap.put("oo", "ɒ");
        syllPhoneMap.put("ae", "æ");
        syllPhoneMap.put("ah", "ʌ");
        syllPhoneMap.put("ao", "ɔː");
        syllPhoneMap.put("aw", "aʊ");
        syllPhoneMap.put("ax", "ə");
        syllPhoneMap.put("ay", "aɪ");
        syllPhoneMap.put("eh", "e");
        syllPhoneMap.put("er", "ɜː");
        syllPhoneMap.put("ey", "eɪ");
        syllPhoneMap.put("ih", "ɪ");
        syllPhoneMap.put("iy", "iː");
        syllPhoneMap.put("ow", "əʊ");
        syllPhoneMap.put("oy", "ɒɪ");
        syllPhoneMap.put("uh", "ʊ");
        syllPhoneMap.put("uw", "uː");
        syllPhoneMap.put("ch", "tʃ");
        syllPhoneMap.put("dh", "ð");
        syllPhoneMap.put("hh", "h");
        syllPhoneMap.put("jh", "dʒ");
        syllPhoneMap.put("ng", "ŋ");
        syllPhoneMap.put("sh", "ʃ");
        // The value is the Unicode escape for the Greek small theta, the IPA symbol for this
        // sound.
        syllPhoneMap.put("th", "\u03b8");
        syllPhoneMap.put("tr", "tr");
        syllPhoneMap.put("zh", "ʒ");
        syllPhoneMap.put("y", "j");
        syllPhoneMap.put("d", "d");
        syllPhoneMap.put("k", "k");
        syllPhoneMap.put("l", "l");
        syllPhoneMap.put("m", "m");
        syllPhoneMap.put("n", "n");
        syllPhoneMap.put("b", "b");
        syllPhoneMap.put("f", "f");
        syllPhoneMap.put("g", "g");
        syllPhoneMap.put("p", "p");
        syllPhoneMap.put("r", "r");
        syllPhoneMap.put("s", "s");
        syllPhoneMap.put("t", "t");
        syllPhoneMap.put("v", "v");
        syllPhoneMap.put("w", "w");
        syllPhoneMap.put("z", "z");
        syllPhoneMap.put("ar", "eə");
        syllPhoneMap.put("ir", "ɪə");
        syllPhoneMap.put("ur", "u:");
    }


}
