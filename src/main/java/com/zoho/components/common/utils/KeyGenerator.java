package com.zoho.components.common.utils;

/**
 * This class is useful to generate character string for a number provided and vice versa.
 * It generates a unique string even the passed number range increased.
 */
public class KeyGenerator {

    private int minLen;     // minimum length of key

    private String salt;
    private String salt2;

    private int saltLen;

    private Long availableKeys;

    private String alphabets; // available alphabets to generate key

    private int alphaLen;

    /**
     * Constructs {@link KeyGenerator} object with the available alphabet and salt string.
     *
     * @param alphabets {@link String} available alphabets to generate key characters
     * @param salt      {@link String} constant string to maintain consistency in key
     * @param minLen    int minimum length of each key string
     */
    public KeyGenerator(String alphabets, String salt, int minLen) {
        // A salt needs at least 2 characters, since a salt of length 1 would yield an empty first
        // half below.
        if (!AssertUtil.isValid(alphabets) || !AssertUtil.isValid(salt) || salt.length() < 2) {
            throw new IllegalArgumentException("Invalid Alphabets/Salt arguments");
        }
        // Duplicates are dropped before shuffling, keeping each first occurrence. A repeated
        // character would make indexOf in decoding ambiguous.
        String uniqueAlphabet = "";
        for (int i = 0; i < alphabets.length(); i++) {
            if (!uniqueAlphabet.contains(alphabets.charAt(i) + "")) {
                uniqueAlphabet += alphabets.charAt(i);
            }
        }
        alphabets = uniqueAlphabet;

        // Whitespace is removed after de-duplication, so the size check below counts only
        // non-blank characters.
        alphabets = consistentShuffle(alphabets.replaceAll("\\s+", ""), salt);
        this.alphabets = alphabets;

        // The salt is split around its middle character, which neither half keeps. Example:
        // "abcdef" gives saltLen 3, salt "abc" and salt2 "ef".
        saltLen = salt.length() / 2;
        this.salt = salt.substring(0, saltLen);
        salt2 = salt.substring(saltLen + 1);

        this.minLen = minLen;
        alphaLen = alphabets.length();
        if (alphaLen <= 1) {
            throw new IllegalArgumentException("alphabets should contains atleast 2 unique characters");
        }

        // This is the number of keys of exactly minLen characters. A negative minLen makes it 0,
        // because recursivePower truncates, and then keys never grow past minLen.
        availableKeys = recursivePower(alphaLen, minLen);
    }

    /**
     * Constructs {@link KeyGenerator} object with the salt and generates key with
     * the minimum length provided. A default alphanumeric alphabet
     * will be used to generate the key.
     *
     * @param salt   {@link String} constant string to maintain consistency in key
     * @param minLen int minimum length of each key string
     */
    public KeyGenerator(String salt, int minLen) {
        if (salt.length() < 2) {
            throw new IllegalArgumentException("Invalid Alphabets/Salt arguments");
        }
        this.alphabets = consistentShuffle("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz", salt);
        saltLen = salt.length() / 2;
        this.salt = salt.substring(0, saltLen);
        salt2 = salt.substring(saltLen + 1);
        this.minLen = minLen;
        alphaLen = this.alphabets.length();
        availableKeys = recursivePower(alphaLen, minLen);
    }

    /**
     * Gives randomly arranged characters in the given alphabets based on the salt.
     * The alphabet characters provided will be re-arranged to get a consistent shuffle string.
     *
     * @param alphabet {@link String} characters to be re-arrange
     * @param salt     {@link String} constant string to maintain consistency in key
     * @return {@link String} consistent shuffled alphabet
     */
    private String consistentShuffle(String alphabet, String salt) {
        if (salt.length() <= 0) {
            return alphabet;
        }
        char[] arr = salt.toCharArray();
        int i = alphabet.length() - 1;
        int v = 0, p = 0;
        while (i > 0) {
            v = v % salt.length();
            int asc_val = arr[v];
            p += asc_val;
            // Taking the value mod i keeps j in 0..i-1, so position i is always swapped with an
            // earlier one. p accumulates character codes across the whole pass.
            int j = (asc_val + v + p) % i;
            char tmp = alphabet.charAt(j);
            alphabet = alphabet.substring(0, j) + alphabet.charAt(i) + alphabet.substring(j + 1);
            alphabet = alphabet.substring(0, i) + tmp + alphabet.substring(i + 1);
            i--;
            v++;
        }
        return alphabet;
    }

    /**
     * Gets the string character of the length greater than or equal to length {@link KeyGenerator#minLen} for the given number.
     *
     * @param num {@link Long} Number to be generate String key.
     * @return {@link String} character key string for the number provided.
     */
    public String getUniqueKey(Long num) {
    	// The bound is 2^53. A null num fails here on unboxing.
    	if (num > 9007199254740992L || num < 0) {
    		throw new IllegalArgumentException("Number can not be greater than 9007199254740992L and less than 0");
    	}
    	Long unavailKeys = 0L;
        Long availableKeys = this.availableKeys;
        String salt = this.salt;
        int minLen = this.minLen;
        String alphabets = this.alphabets;
        // The key grows one character per step until the cumulative key count passes num. Each
        // step reshuffles salt and alphabet with salt2, and getUniqueValue must repeat exactly
        // these steps. Example: alphaLen 62, minLen 1, num 100 gives unavailKeys 62, 2 characters,
        // and an offset of 38.
        while (availableKeys <= num && this.availableKeys != 0) {
            salt = consistentShuffle(salt, salt2);
            unavailKeys = availableKeys;
            availableKeys += recursivePower(alphaLen, minLen + 1);
            alphabets = consistentShuffle(alphabets, salt2);

            minLen++;
        }
        return generateKey(alphabets, num - unavailKeys, minLen, salt, null);
    }

    /**
     * Gets the key for the number based on the available alphabets,
     * minimum key length {@link KeyGenerator#minLen} and the salt.
     *
     * @param num          {@link Long} number which used to generate key.
     * @param keyLength    Length of the key string to be generated.
     * @param salt         String constant string which used to maintain the same key for the number.
     * @param parentString Parent string key which used generate key based on parent key.
     * @return {@link String} Key string for the given number and available alphabets.
     */
    private String generateKey(String alphabets, Long num, int keyLength, String salt, String parentString) {
        String nextAlphabets = alphabets;
        if (parentString != null) {
            alphabets = consistentShuffle(alphabets, parentString + salt.substring(keyLength % saltLen));
            // Only in this branch is the shuffled alphabet passed down. The top call passes the
            // unshuffled one, and generateValueFromKey mirrors that asymmetry.
            nextAlphabets = alphabets;
        } else {
            alphabets = consistentShuffle(alphabets, (salt2 + (num / alphaLen)) + salt.substring(keyLength % saltLen));
        }
        String val = alphabets.charAt((int) (num % alphaLen)) + "";
        if (keyLength > 1) {
            return val + generateKey(nextAlphabets, num / alphaLen, keyLength - 1, salt, val);
        }
        return val;
    }

    /**
     * Gets the value for the key provided based on the available alphabets,
     * minimum key length {@link KeyGenerator#minLen} and the salt.
     *
     * @param key {@link String} key which used to generate value for the key provided.
     * @return {@link Long} number for the given key.
     */
    public Long getUniqueValue(String key) {
        Long unavailKeys = 0L;
        String salt = this.salt;
        int keyLen = key.length();
        String alphabets = this.alphabets;
        // This adds the key counts of every length from minLen up to keyLen - 1. Example: alphaLen
        // 62, minLen 1, keyLen 2 adds 62.
        for (int i = keyLen; i > minLen && availableKeys != 0; i--) {
            salt = consistentShuffle(salt, salt2);
            unavailKeys += recursivePower(alphaLen, i - 1);
            alphabets = consistentShuffle(alphabets, salt2);
        }
        return unavailKeys + getValueFromKey(alphabets, key, salt, keyLen);
    }

    /**
     * Gets the value for the key provided based on the available alphabets,
     * key length and the salt.
     *
     * @param alphabets    {@link String} available alphabets used to generate value for the key provided.
     * @param key          {@link String} key which used to generate value for the key provided.
     * @param salt         {@link String} constant string which used to maintain the same key for the number.
     * @param keyLength    Length of the key string to get the value.
     * @return {@link Long} generated value for the key provided.
     */
    private Long getValueFromKey(String alphabets, String key, String salt, int keyLength) {
        // The trailing characters are decoded first because their total, (num / alphaLen) *
        // alphaLen, is needed to rebuild the first character's shuffle. A one-character key has
        // none, so its total is 0.
        Long val = keyLength > 1 ? generateValueFromKey(alphabets, key.substring(1), salt, keyLength, key.charAt(0) + "") : 0L;
        alphabets = consistentShuffle(alphabets, (salt2 + (val / alphaLen)) + salt.substring(keyLength % saltLen));
        return val + alphabets.indexOf(key.charAt(0));
    }

    /**
     * Gets the value for the key provided based on the available alphabets,
     * key length and the salt.
     *
     * @param alphabets    {@link String} available alphabets used to generate value for key provided.
     * @param key          {@link String} key which used to generate value for the key provided.
     * @param salt         {@link String} constant string which used to maintain the same key for the number.
     * @param keyLength    Length of the key string.
     * @param parentString Parent string key which used generate value based on parent key.
     * @return {@link Long} generated value for the key provided.
     */
    private Long generateValueFromKey(String alphabets, String key, String salt, int keyLength, String parentString) {
        int length = key.length();
        char letter = key.charAt(0);
        alphabets = consistentShuffle(alphabets, parentString + salt.substring(length % saltLen));
        Long value = (long) alphabets.indexOf(letter);
        if (length == 1) {
            return value * recursivePower(alphaLen, keyLength - length);
        }
        return value * recursivePower(alphaLen, keyLength - length) + generateValueFromKey(alphabets, key.substring(1), salt, keyLength, letter + "");
    }

    /**
     * Gets the x power of k.
     *
     * @param x int number which need to be calculate power.
     * @param k int length of the x power.
     * @return {@link Long} x power of k
     */
    private static Long recursivePower(int x, int k) {
        if (k < 0) {
            return recursivePower(x, ++k) / x;
        } else if (k == 0) {
            return 1L;
        }
        return recursivePower(x, --k) * x;
    }

}
