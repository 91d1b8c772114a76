package com.zoho.components.common.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessKeyGenerator {
    private static final String BASEDIGITS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static int retryCount = 0;
    /**
     * The key is random part + (id mod 10,000,000) in base 62 + random part. For example, id
     * 12345678 encodes 2345678. Each random part is 19 digits of 0–3, which carry 38 random bits
     * and still fit a long. A null or non-positive id gives null.
     */
    public static String getAccessKey(Long id) {
        if(id != null && id > 0) {
            String accessKey = converter(62, generateNDigitRandomNumber(19));
            accessKey += converter(62, id % 10000000);
            accessKey += converter(62, generateNDigitRandomNumber(19));
            return accessKey;
        }
        return null;
    }

    /**
     * <p>
     * Method to generate an 'N' digit random number whose digits are 0 - 3
     * <p/>
     */
    public static long generateNDigitRandomNumber(int digit) {
        // Every digit is 0–3, and Long.valueOf drops leading zeros. The result can therefore have
        // fewer than digit digits, or be 0. For digit 8 the largest value is 33,333,333.
        List<Integer> numbers = new ArrayList<Integer>();
        Random randomGenerator = new SecureRandom();
        // Draws 3 × digit values, shuffles them, and keeps the first digit of them.
        for (int i = 0; i < 3 * digit; i++) {
            numbers.add(randomGenerator.nextInt(4));
        }
        Collections.shuffle(numbers, randomGenerator);
        String result = "";
        for (int i = 0; i < digit; i++) {
            result += numbers.get(i).toString();
        }
        return Long.valueOf(result);
    }

    //conversion method
    /**
     * <p>
     * Method to convert a long to a string in the given base using BASEDIGITS
     * <p/>
     */
    public static synchronized String converter(int base, long decimalNumber) {
        // Zero yields the literal "0". Digit values map 0–25 to a–z, 26–35 to 0–9 and 36–61 to
        // A–Z.
        String tempVal = decimalNumber == 0 ? "0" : "";
        long mod = 0;
        // Expects a non-negative number. A negative remainder would be an invalid index for
        // substring.
        while (decimalNumber != 0) {
            mod = decimalNumber % base;
            tempVal = BASEDIGITS.substring((int)mod, (int)mod + 1) + tempVal;
            decimalNumber = decimalNumber / base;
        }

        // Output containing "iam" or "robots" in any case is not returned as built.
        Pattern pat = Pattern.compile("(?i)^(?=.*(iam|robots)).*$");
        Matcher mat = pat.matcher(tempVal);
        if (mat.find()) {
            // The retry counter is static and shared by all calls, which take turns on it. Past
            // five consecutive matches, "Error" is returned.
            retryCount++;
            if(retryCount<=5){
                return converter(base, decimalNumber);
            }else{
                tempVal = "Error";
            }
        }
        // Any accepted result resets the counter.
        retryCount = 0;
        return tempVal;
    }
}
