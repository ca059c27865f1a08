/*
 * Turns a buffer of digit key codes into a pinyin spelling, two digits per code. insertNumber
 * appends digits to a static buffer that every instance shares. transByBf then cuts the buffer
 * into two-digit codes and asks judgByRule to pick a spelling for each code from the Keys table,
 * looking at the codes before and after it. If an even-length buffer holds a code with no entry,
 * transByBf sets mHasError and insertNumber removes the last character again. getResult reruns the
 * same translation on the current buffer.
 */
package com.android.inputmethod.seemore;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PinYinTools {
    private static String TAG = "PinYinTools";
    // 输入字符的缓冲区
    private static StringBuffer mInput = new StringBuffer();
    
    /**
     * Set by transByBf when an even-length buffer contains a code missing from Keys; reset at the
     * start of every transByBf call, so it reflects only the latest translation.
     */
    private boolean mHasError = false;
    
    /**
     * Static table from key code to its spellings, shared by all instances. The second PinYin
     * argument is 0 for finals, 1 for initials and -1 for four single-digit codes, which
     * judgByRule handles like initials.
     */
    private static Map<Integer, PinYin> Keys = new HashMap<Integer, PinYin>();
    
    /**
     * Each construction refills the static Keys table. put replaces existing entries with ones
     * built from the same arguments, so creating several instances leaves the table unchanged.
     */
    public PinYinTools() {
        setKeys();
    }
    
    /**
     * Returns the live buffer, not a copy, so anything appended through it bypasses the error
     * check in insertNumber.
     */
    public static StringBuffer getInput() {
        return mInput;
    }
    
    private void setKeys() {
        
        // Two-digit codes for finals (0); 26 and 52 also carry a second spelling that judgByRule
        // picks depending on the code before them.
        Keys.put(12, new PinYin(12, 0, "ie", null, "ye"));
        Keys.put(13, new PinYin(13, 0, "ing", null, "ying"));
        Keys.put(15, new PinYin(15, 0, "ian", null, "yan"));
        Keys.put(17, new PinYin(17, 0, "iong", null, "yong"));
        Keys.put(21, new PinYin(21, 0, "i", null, "yi"));
        Keys.put(22, new PinYin(22, 0, "un", null, "wen"));
        Keys.put(23, new PinYin(23, 0, "e", null, "e"));
        Keys.put(25, new PinYin(25, 0, "ai", null, "ai"));
        Keys.put(26, new PinYin(26, 0, "ong", "ueng", "weng"));
        Keys.put(27, new PinYin(27, 0, "ui", null, "wei"));
        Keys.put(32, new PinYin(32, 0, "a", null, "a"));
        Keys.put(34, new PinYin(34, 0, "iao", null, "yao"));
        Keys.put(35, new PinYin(35, 0, "v", null, "yu"));
        Keys.put(36, new PinYin(36, 0, "en", null, "en"));
        Keys.put(37, new PinYin(37, 0, "eng", null, "eng"));
        Keys.put(43, new PinYin(43, 0, "in", null, "yin"));
        Keys.put(45, new PinYin(45, 0, "ia", null, "ya"));
        Keys.put(46, new PinYin(46, 0, "iu", null, "you"));
        Keys.put(47, new PinYin(47, 0, "uan", null, "wan"));
        Keys.put(52, new PinYin(52, 0, "o", "uo", "wo"));
        Keys.put(53, new PinYin(53, 0, "u", null, "wu"));
        Keys.put(55, new PinYin(55, 0, "iang", null, "yang"));
        Keys.put(57, new PinYin(57, 0, "uai", null, "wai"));
        Keys.put(62, new PinYin(62, 0, "ao", null, "ao"));
        Keys.put(63, new PinYin(63, 0, "ang", null, "ang"));
        Keys.put(65, new PinYin(65, 0, "ei", null, "ei"));
        Keys.put(66, new PinYin(66, 0, "uang", null, "wang"));
        Keys.put(67, new PinYin(67, 0, "ve", null, "yue"));
        Keys.put(72, new PinYin(72, 0, "er", null, "er"));
        Keys.put(73, new PinYin(73, 0, "an", null, "an"));
        Keys.put(75, new PinYin(75, 0, "van", null, "yuan"));
        Keys.put(76, new PinYin(76, 0, "ou", null, "ou"));
        Keys.put(77, new PinYin(77, 0, "ua", null, "wa"));
        Keys.put(87, new PinYin(87, 0, "vn", null, "yun"));
        
        // Initials (1); 42, 44 and 58 carry a second spelling, chosen when the next code is a
        // final whose getFirstPy starts with i or v.
        Keys.put(11, new PinYin(11, 1, "c", null, "ci"));
        Keys.put(14, new PinYin(14, 1, "d", null, "d"));
        Keys.put(16, new PinYin(16, 1, "sh", null, "sh"));
        Keys.put(24, new PinYin(24, 1, "r", null, "r"));
        Keys.put(31, new PinYin(31, 1, "zh", null, "zh"));
        Keys.put(41, new PinYin(41, 1, "f", null, "f"));
        Keys.put(42, new PinYin(42, 1, "h", "x", "h"));
        Keys.put(44, new PinYin(44, 1, "g", "j", "g"));
        Keys.put(48, new PinYin(48, 1, "b", null, "b"));
        Keys.put(51, new PinYin(51, 1, "m", null, "m"));
        Keys.put(54, new PinYin(54, 1, "n", null, "n"));
        Keys.put(56, new PinYin(56, 1, "z", null, "z"));
        Keys.put(58, new PinYin(58, 1, "k", "q", "k"));
        Keys.put(61, new PinYin(61, 1, "s", null, "s"));
        Keys.put(64, new PinYin(64, 1, "t", null, "t"));
        Keys.put(71, new PinYin(71, 1, "p", null, "p"));
        Keys.put(74, new PinYin(74, 1, "ch", null, "ch"));
        Keys.put(78, new PinYin(78, 1, "l", null, "l"));
        
        // Single-digit codes (-1): they match a lone trailing digit of odd-length input, or a
        // chunk with a leading zero such as 04, which Integer.valueOf parses to 4.
        Keys.put(4, new PinYin(4, -1, "b", null, "b"));
        Keys.put(5, new PinYin(5, -1, "k", null, "k"));
        Keys.put(7, new PinYin(7, -1, "l", null, "l"));
        Keys.put(9, new PinYin(9, -1, "q", null, "q"));
    }
    
    /** 拼音规则判断
     * @param beforeNumber 上一个拼音按键编码
     * @param currentNumber 当前拼音按键编码
     * @param afterNumber 下一个拼音按键编码
     * @return 根据编码返回该位置的拼音
     */
    private String judgByRule(String beforeNumber, String currentNumber, String afterNumber) {
        Log.e(TAG, "judgByRule  currentNumber: " + currentNumber);
        PinYin currentPinYin = null;
        PinYin beforePinYin = null;
        PinYin afterPinYin = null;
        // Codes are parsed as decimal integers; a code with no entry leaves its PinYin null.
        if (currentNumber != null) {
            currentPinYin = Keys.get(Integer.valueOf(currentNumber));
            Log.e(TAG, "judgByRule  currentNumber: " + currentNumber + currentPinYin);
        }
        if (beforeNumber != null) {
            beforePinYin = Keys.get(Integer.valueOf(beforeNumber));
        }
        if (afterNumber != null) {
            afterPinYin = Keys.get(Integer.valueOf(afterNumber));
        }
        // A null return tells transByBf that the current code is unknown, which stops the
        // translation.
        if (currentPinYin == null) {
            // 空指针
            return null;
        } else if (beforeNumber == null && afterNumber == null) {
            // 第一位
            return currentPinYin.getSiglePy();
        } else if (currentNumber.equals("26")) {
            // 根据是否有声母判断除NG外是否为ueng
            String result = currentPinYin.getSiglePy();
            // A preceding initial switches 26 from getSiglePy to getFirstPy; with a final before
            // it, or no code before it, getSiglePy stays.
            if (beforePinYin != null && beforePinYin.getIsInitial() == 1) {
                result = currentPinYin.getFirstPy();
            }
            return result;
        } else if (currentNumber.equals("52")) {
            String result = currentPinYin.getSiglePy();
            // After 48, 41, 51 or 71, code 52 takes getFirstPy; after any code in the second list
            // it takes getSecondPy; after any other code, or at the start, it keeps getSiglePy.
            if (beforePinYin != null) {
                int number = beforePinYin.getNumber();
                if (number == 48 || number == 41
                        || number == 51 || number == 71) {
                    result = currentPinYin.getFirstPy();
                }
                if (number == 11
                        || number == 14
                        || number == 44
                        || number == 42
                        
                        || number == 58
                        || number == 78
                        || number == 54
                        || number == 24
                        
                        || number == 61
                        || number == 64
                        || number == 56
                        || number == 16
                        || number == 31
                        || number == 74) {
                    result = currentPinYin.getSecondPy();
                }
            }
            return result;
        } else if (currentNumber.equals("42") || currentNumber.equals("44") || currentNumber.equals("58")) {
            String result =  currentPinYin.getSiglePy();
            // For 42, 44 and 58 the choice looks ahead rather than back: only a following final
            // (isInitial 0) whose getFirstPy begins with i or v switches the result to
            // getSecondPy.
            if (afterPinYin != null && afterPinYin.getIsInitial() == 0) {
                String yunMu = afterPinYin.getFirstPy();
                if (yunMu.startsWith("i", 0) || yunMu.startsWith("v", 0)) {
                    result = currentPinYin.getSecondPy();
                }
            }
            return result;
        } else {
            String result = "";
            // 韵母
            if (currentPinYin.getIsInitial() == 0) {
                if (beforePinYin != null) {
                    if (beforePinYin.getIsInitial() == 1) {
                        result = currentPinYin.getFirstPy();
                    } else {
                        result = currentPinYin.getSiglePy();
                    }
                } else {
                    result = currentPinYin.getSiglePy();
                }
            } else {
                // 声母
                result = currentPinYin.getFirstPy();
            }
            return result;
        }
    }
    
    private String transByBf(StringBuffer inputNumbers) {
        String result = "";
        String currentNumber = null;
        String beforeNumber = null;
        String afterNumber = null;
        int length = inputNumbers.length();
        mHasError = false;
        Log.e(TAG, "length: " + length);
        if (length > 0) {
            // Walks the buffer in chunks of two digits, count = ceil(length / 2); e.g. 44213 gives
            // count 3, with chunks 44, 21 and a lone trailing 3.
            int count = length / 2;
            if (length % 2 != 0) {
                count = length / 2 + 1;
            }
            
            for (int i = 0; i < count; i++) {
                // 第二位起，获取前一位字符
                beforeNumber = null;
                currentNumber = null;
                afterNumber = null;
                // The previous chunk is the two digits before this one; it is absent for the first
                // chunk.
                int start = (i - 1) * 2;
                int end = i * 2;
                if (start >= 0 && end <= length) {
                    beforeNumber = inputNumbers.substring(start, end);
                }
                // 获取当前字符
                start = i * 2;
                end = i * 2 + 2;
                if (start >= 0) {
                    // With an odd length the last chunk is a single digit; for 44213 at i = 2,
                    // current is 3.
                    if (end > length) {
                        // 末尾只剩一位，取这一位作为当前字符
                        end = i * 2 + 1;
                        currentNumber = inputNumbers.substring(start, end);
                    } else {
                        // 存在后一位，获取后一位字符
                        currentNumber = inputNumbers.substring(start, end);
                        start = i * 2 + 2;
                        end = i * 2 + 4;
                        if (start >= 0) {
                            // The next chunk may also be the lone trailing digit: at i = 1 in
                            // 44213, after is 3, which has no entry, so afterPinYin stays null.
                            if (end > length) {
                                end = i * 2 + 3;
                            }
                            if (end <= length) {
                                afterNumber = inputNumbers.substring(start, end);
                            }
                        }
                    }
                }
                Log.e(TAG, "beforeNumber: " + beforeNumber);
                Log.e(TAG, "currentNumber: " + currentNumber);
                Log.e(TAG, "afterNumber: " + afterNumber);
                
                String pinyin = judgByRule(beforeNumber, currentNumber, afterNumber);
                // An unknown code stops the walk and returns the spelling built so far. Only an
                // even-length buffer counts as an error, so an odd-length buffer whose last digit
                // has no entry, like 44213, is not flagged.
                if (pinyin == null) {
                    if (length % 2 == 0) {
                        Log.e(TAG, "mHasError: " + mHasError);
                        mHasError = true;
                    }
                    Log.e(TAG, "mHasError: " + mHasError);
                    return result;
                }
                result += pinyin;
            }
        }
        
        return result;
    }
    
    /**
     * Appends the number's decimal digits and translates the whole buffer. If that flags an error,
     * it removes the last character and returns false; e.g. 441 plus 0 gives 4410, chunk 10 has no
     * entry, and the buffer goes back to 441.
     */
    public boolean insertNumber(int number) {
        boolean flg = true;
        mInput.append(number);
        Log.e(TAG, "mInput: " + mInput);
        transByBf(mInput);
        if (mHasError) {
            Log.e(TAG, "false: ");
            flg = false;
            deleteNumber();
        }
        return flg;
    }
    
    /**
     * Removes one character from the end of the shared buffer and returns it, or returns an empty
     * string when the buffer is empty.
     */
    public String deleteNumber() {
        String deleteNumber = "";
        if (mInput != null) {
            if (mInput.length() > 0) {
                deleteNumber = mInput.substring(mInput.length() - 1, mInput.length());
                Log.e(TAG, "删除 " + deleteNumber);
                mInput.deleteCharAt(mInput.length() - 1);
            }
        }
        return deleteNumber;
    }
    
    /**
     * Empties the shared buffer, which every instance sees.
     */
    public void clearNumber() {
        if (mInput != null) {
            if (mInput.length() > 0) {
                mInput.delete(0, mInput.length());
            }
        }
    }
    
    /**
     * Rebuilds the spelling from scratch on each call and, as a side effect, resets mHasError for
     * the current buffer.
     */
    public String getResult() {
        return transByBf(mInput);
    }
    
    public boolean isEmpty() {
        boolean flg = false;
        int length = mInput.length();
        if (length == 0) {
            flg = true;
        }
        return flg;
    }
}
