package stubs;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the input method's native engine, the library behind the native methods of
 * com.sohu.inputmethod.engine.IMEInterface, which can't be had: a Robolectric shadow of those
 * natives that the Java side calls. It keeps the keys as typed, splits them into pinyin syllables
 * (full pinyin; digits 2-9 as the phone keypad's letters; two keys a syllable in shuangpin), and
 * gives candidates from pinyin4j's readings of the common CJK range, ranked by a short list of
 * frequent characters, then GB2312's first and second level. Buffers and status bits are those
 * that IMEInterface reads (handleInput, splitCandidates, updateComposingText).
 */
@Implements(className = "com.sohu.inputmethod.engine.IMEInterface", isInAndroidSdk = false)
public class IMEInterfaceShadow {

    // Status bits, commands and info types, as IMEInterface names them.
    private static final int COMPOSING_TEXT = 1;
    private static final int CANDIDATE_WORD = 2;
    private static final int CANDIDATE_CODE = 4;
    private static final int COMMITTED_TEXT = 8;
    private static final int CANDIDATE_PAGE = 16;
    private static final int LAST_PAGE = 32;
    private static final int FIRST_PAGE = 64;
    private static final int DELETE = -5;
    private static final int SELECT = -255;
    private static final int PAGE_DOWN = -222;
    private static final int PAGE_UP = -223;
    private static final int SELECT_CODE = 0x1000000;
    private static final int PARAM_PREDICTION = 3;
    private static final int INFO_CURSOR_POSITION = 1;
    private static final int INFO_COMMITTED_LENGTH = 2;
    private static final int INFO_OFFSET_INPUT_LENGTH = 5;
    private static final int KEYBOARD_SP_QWERTY = 4;
    private static final int KEYBOARD_SP_PHONE = 5;

    private static final int MAX_KEYS = 28;
    private static final int PREDICTIONS = 8;
    private static final String[] PHONE_KEYS = {"0", "1", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /** Frequent characters, most frequent first: they lead the candidates and fill the predictions. */
    private static final String COMMON = "的一是不了在人有我他这个们中来上大为和国地到以说时要就出会可也你对生能而子那得于着下自之年过发后作里用道行所然家种事成方多经么去法学如都同现当没动面起看定天分还进好小部其些主样理心她本前开但因只从想实日军者意无力它与长把机十民第公此已工使情明性知全三又关点正业外将两高间由问很最重并物手应战向头文体政美相见被利什二等产或新己制身果加西斯月话合回特代内信表化老给世位次度门任常先海通教儿原东声提立及比员解水名真论处走义各入几口认条平系气题活尔更别打女变四神总何电数安少报才结反受目太量再感建务做接必场件计管期市直德资命山金指克许统区保至队形社便空决治展马科司五基眼书非则听白却界达光放强即像难且权思王象完设式色路记南品住告类求据程北边死张该交规万取拉格望觉术领共确传师观清今切院让识候带导争运笑飞风步改收根干造言联持组每济车亲极林服快办议往元英士证近失转夫令准布始怎呢存未远叫台单影具罗字爱击流备兵连调深商算质团集百需价花党华城石级整府离况亚请技际约示复病息究线似官火断精满支视消越器容照须九增研写称企八功吗包片史委乎查轻易早曾除农找装广显吧阿李标谈吃图念六引历首医局突专费号尽另周较注语仅考落青随列武红响虽推势参希古众构房半节土投某案黑维革划敢您妈哪谁喜欢朋友谢晚饭钱买卖睡坐站跑读唱歌玩昨星岁块毛零七千";

    /**
     * Shuangpin schemes by the value that selectDoubleInputSchemeNative gets (PinyinIME's
     * convertShuangpinType): 2 TYPE_SOGOU's scheme, 4 Ziranma, 5 Zhineng ABC, 6 Microsoft, 7 Pinyin Jiajia,
     * 8 Xiaohe, 9 Ziguang. Each gives the keys of zh, ch and sh, and the key of each final; a, o,
     * e, i and u are also finals on their own keys. The schemes' ';' key is the apostrophe key
     * beside it, which PinyinIME hands on (it hands on no ';'). A syllable without initial is
     * typed as its first letter (or o) and its final's key, as its own two letters, or a single
     * letter doubled.
     */
    private static final Map<Integer, String> SCHEMES = Map.of(
            2, "zh=v ch=i sh=u iu=q ia=w ua=w uan=r er=r ue=t ve=t uai=y v=y uo=o un=p ong=s iong=s"
                    + " iang=d uang=d en=f eng=g ang=h an=j ao=k ai=l ing=' ei=z ie=x iao=c ui=v ou=b in=n ian=m",
            4, "zh=v ch=i sh=u iu=q ia=w ua=w uan=r er=r ue=t ve=t ing=y uai=y uo=o un=p ong=s iong=s"
                    + " iang=d uang=d en=f eng=g ang=h an=j ao=k ai=l ei=z ie=x iao=c ui=v v=v ou=b in=n ian=m",
            5, "zh=a ch=e sh=v ei=q ian=w iu=r er=r iang=t uang=t ing=y uo=o uan=p ong=s iong=s"
                    + " ia=d ua=d en=f eng=g ang=h an=j ao=k ai=l iao=z ie=x in=c uai=c ou=b un=n ue=m ve=m ui=m v=v",
            6, "zh=v ch=i sh=u iu=q ia=w ua=w uan=r er=r ue=t uai=y v=y uo=o un=p ong=s iong=s"
                    + " iang=d uang=d en=f eng=g ang=h an=j ao=k ai=l ing=' ei=z ie=x iao=c ui=v ve=v ou=b in=n ian=m",
            7, "zh=v ch=u sh=i er=q ing=q ei=w en=r eng=t ong=y iong=y uo=o ou=p ai=s ao=d an=f ang=g"
                    + " iang=h uang=h ian=j iao=k in=l un=z uai=x ue=x ve=x uan=c ui=v v=v ia=b ua=b iu=n ie=m",
            8, "zh=v ch=i sh=u iu=q ei=w uan=r ue=t ve=t un=y uo=o ie=p ong=s iong=s ai=d en=f eng=g"
                    + " ang=h an=j uai=k ing=k iang=l uang=l ou=z ia=x ua=x ao=c ui=v v=v in=b iao=n ian=m",
            9, "zh=u ch=a sh=i ao=q en=w an=r eng=t in=y uai=y uo=o ai=p ang=s ie=d ian=f iang=g uang=g"
                    + " ong=h iong=h er=j iu=j ei=k uan=l ing=' ou=z ia=x ua=x iao=b ui=n ue=n ve=n un=m v=v");

    private static final char FIRST_CJK = 0x4E00;
    private static final char LAST_CJK = 0x9FA5;

    /** Syllable to its characters, most frequent first; each character's rank, and its first reading. */
    private static TreeMap<String, String> dict;
    private static int[] rank;
    private static String[] first;

    /** A stretch of keys read as one syllable (or, when prefix, as the start of one). */
    private static final class Seg {
        final int start;
        final int end;
        final Set<String> spells;
        final boolean prefix;
        String chars;
        String shown;

        Seg(int start, int end, Set<String> spells, boolean prefix) {
            this.start = start;
            this.end = end;
            this.spells = spells;
            this.prefix = prefix;
        }
    }

    private int keyboard = 2;
    private final Map<Character, List<String>> spInitials = new HashMap<>();
    private final Map<Character, List<String>> spFinals = new HashMap<>();
    private int prediction;

    private final StringBuilder keys = new StringBuilder();
    private final StringBuilder chosen = new StringBuilder();
    private final List<int[]> choices = new ArrayList<>();
    private int consumed;
    private final List<Seg> pins = new ArrayList<>();
    private List<Seg> segs = new ArrayList<>();
    private final List<String> cands = new ArrayList<>();
    private final List<Integer> candSegs = new ArrayList<>();
    private final List<Seg> codes = new ArrayList<>();
    private int offset;
    private int pageSize = 32;
    private String committed;
    private char lastCommitted;
    private final Map<Character, String> followers = new HashMap<>();

    @Implementation
    protected void native_setup() {
        dict();
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    protected int open(String userPath, String cellPath, String dataPath) {
        return 0;
    }

    @Implementation
    protected void resetNative() {
        keys.setLength(0);
        chosen.setLength(0);
        choices.clear();
        consumed = 0;
        pins.clear();
        committed = null;
        decode();
    }

    @Implementation
    protected int setModeNative(int mode) {
        keyboard = (mode >> 16) & 0xFF;
        return 0;
    }

    @Implementation
    protected int setParameter(int type, int value) {
        if (type == PARAM_PREDICTION) {
            prediction = value;
        }
        return 0;
    }

    @Implementation
    protected int setHardHBEnable(boolean enable) {
        return 0;
    }

    @Implementation
    protected void saveUserDict() {
    }

    @Implementation
    protected void selectDoubleInputSchemeNative(int type) {
        spInitials.clear();
        spFinals.clear();
        for (String entry : SCHEMES.getOrDefault(type, "").split(" ")) {
            String[] kv = entry.split("=");
            if (kv.length == 2) {
                boolean initial = kv[0].matches("[zcs]h");
                (initial ? spInitials : spFinals).computeIfAbsent(kv[1].charAt(0), k -> new ArrayList<>()).add(kv[0]);
            }
        }
    }

    @Implementation
    protected int getCandidateInfo(int type, int index) {
        return 0;
    }

    @Implementation
    protected int isComposingFullNative() {
        return keys.length() >= MAX_KEYS ? 1 : 0;
    }

    @Implementation
    protected int getComposingInfo(int type) {
        switch (type) {
        case INFO_CURSOR_POSITION:
            return (committed != null ? committed : composing()).length();
        case INFO_COMMITTED_LENGTH:
            return committed != null ? committed.length() : chosen.length();
        case INFO_OFFSET_INPUT_LENGTH:
            return consumed;
        default:
            return 0;
        }
    }

    /** The keys as typed. */
    @Implementation
    protected int getInputTextNative(char[] output) {
        return put(keys.toString(), output, output.length);
    }

    /** The committed text while the status has COMMITTED_TEXT, else the chosen characters and the syllables left. */
    @Implementation
    protected int getComposingTextNative(char[] output, int limit) {
        return put(committed != null ? committed : composing(), output, limit);
    }

    /** One page of words (or, for kind 4, the pinyin codes of the next syllable), each ending in NUL. */
    @Implementation
    protected int getCandidatesNative(char[] output, int strMaxLen, int candMaxCount, int kind) {
        List<String> list = new ArrayList<>();
        int from = 0;
        if (kind == CANDIDATE_CODE) {
            for (Seg code : codes) {
                list.add(code.shown);
            }
        } else {
            list = cands;
            from = offset;
            pageSize = candMaxCount;
        }
        int p = 0;
        int count = 0;
        for (int i = from; i < list.size() && count < candMaxCount; i++) {
            String word = list.get(i);
            if (word.length() >= strMaxLen) {
                word = word.substring(0, strMaxLen - 1);
            }
            if (p + word.length() + 1 > output.length) {
                break;
            }
            word.getChars(0, word.length(), output, p);
            p += word.length();
            output[p++] = 0;
            count++;
        }
        return count;
    }

    /** A key (letter, digit or apostrophe), or a command: delete, select, page down or up; others only report. */
    @Implementation
    protected int handleInputNative(int code, int need) {
        if (code == DELETE) {
            delete();
        } else if (code == SELECT) {
            select(need);
        } else if (code == PAGE_DOWN || code == PAGE_UP) {
            int to = code == PAGE_DOWN ? offset + pageSize : Math.max(0, offset - pageSize);
            if (to == offset || to >= cands.size()) {
                return status() & (COMPOSING_TEXT | COMMITTED_TEXT);
            }
            offset = to;
            return status() | CANDIDATE_PAGE;
        } else if (code >= 0) {
            char c = Character.toLowerCase((char) code);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '\'') {
                if (committed != null) {
                    resetNative();
                }
                if (keys.length() < MAX_KEYS) {
                    keys.append(c);
                    decode();
                }
            }
        }
        return status();
    }

    private int status() {
        int status;
        if (committed != null) {
            status = COMMITTED_TEXT;
        } else if (keys.length() > 0) {
            status = COMPOSING_TEXT;
        } else {
            return 0;
        }
        if (!cands.isEmpty()) {
            status |= CANDIDATE_WORD;
            status |= offset == 0 ? FIRST_PAGE : 0;
            status |= offset + pageSize >= cands.size() ? LAST_PAGE : 0;
        }
        return codes.isEmpty() ? status : status | CANDIDATE_CODE;
    }

    /** A word (need = id | 0x10000) commits its characters; a pinyin code (id | 0x1000000) fixes the next syllable. */
    private void select(int need) {
        int id = need & 0xFFFF;
        if ((need & SELECT_CODE) != 0) {
            if (id < codes.size()) {
                pins.add(codes.get(id));
                decode();
            }
            return;
        }
        if (id >= cands.size()) {
            return;
        }
        if (committed != null) {
            commit(cands.get(id), prediction != 1);
            return;
        }
        choices.add(new int[] {chosen.length(), consumed});
        chosen.append(cands.get(id));
        consumed = segs.get(candSegs.get(id) - 1).end;
        while (consumed < keys.length() && keys.charAt(consumed) == '\'') {
            consumed++;
        }
        pins.removeIf(pin -> pin.start < consumed);
        if (consumed < keys.length()) {
            decode();
        } else {
            commit(chosen.toString(), prediction != 0);
        }
    }

    /** Everything is chosen: the text is committed, learnt as following the last commit, and predicted from. */
    private void commit(String text, boolean predict) {
        resetNative();
        committed = text;
        for (char c : text.toCharArray()) {
            if (lastCommitted != 0) {
                String after = followers.getOrDefault(lastCommitted, "").replace(String.valueOf(c), "");
                followers.put(lastCommitted, c + after.substring(0, Math.min(after.length(), PREDICTIONS - 1)));
            }
            lastCommitted = c;
        }
        if (predict) {
            String next = followers.getOrDefault(lastCommitted, "");
            for (int i = 0; next.length() < PREDICTIONS; i++) {
                if (next.indexOf(COMMON.charAt(i)) < 0) {
                    next += COMMON.charAt(i);
                }
            }
            for (char c : next.toCharArray()) {
                cands.add(String.valueOf(c));
                candSegs.add(0);
            }
        }
    }

    /** Removes the last key, and undoes a choice or a fixed syllable that covered it. */
    private void delete() {
        if (committed != null || keys.length() == 0) {
            resetNative();
            return;
        }
        keys.setLength(keys.length() - 1);
        while (!choices.isEmpty() && consumed >= keys.length()) {
            int[] choice = choices.remove(choices.size() - 1);
            chosen.setLength(choice[0]);
            consumed = choice[1];
        }
        pins.removeIf(pin -> pin.end > keys.length());
        decode();
    }

    private String composing() {
        StringBuilder text = new StringBuilder(chosen);
        for (int i = 0; i < segs.size(); i++) {
            text.append(i == 0 ? "" : "'").append(segs.get(i).shown);
        }
        return text.toString();
    }

    /** Splits the keys left into syllables and lists the candidates: the whole and shorter words, then the first syllable's characters. */
    private void decode() {
        cands.clear();
        candSegs.clear();
        codes.clear();
        offset = 0;
        segs = new ArrayList<>(pins);
        int from = pins.isEmpty() ? consumed : pins.get(pins.size() - 1).end;
        segs.addAll(shuangpin() ? splitShuangpin(from) : splitPinyin(from));
        if (segs.isEmpty()) {
            return;
        }
        for (Seg seg : segs) {
            look(seg);
        }
        for (int k = segs.size(); k >= 2; k--) {
            StringBuilder word = new StringBuilder();
            for (int i = 0; i < k; i++) {
                Seg seg = segs.get(i);
                word.append(seg.chars.isEmpty() ? seg.shown : seg.chars.substring(0, 1));
            }
            cands.add(word.toString());
            candSegs.add(k);
        }
        Seg first = segs.get(0);
        if (first.chars.isEmpty()) {
            cands.add(first.shown);
            candSegs.add(1);
        }
        for (char c : first.chars.toCharArray()) {
            cands.add(String.valueOf(c));
            candSegs.add(1);
        }
        int start = segs.size() > pins.size() ? segs.get(pins.size()).start : keys.length();
        if (shuangpin()) {
            if (start + 1 < keys.length()) {
                for (String spell : pair(keys.charAt(start), keys.charAt(start + 1))) {
                    codes.add(look(new Seg(start, start + 2, Set.of(spell), false)));
                }
            }
        } else {
            for (int len = Math.min(6, start < keys.length() ? run(start) : 0); len > 0; len--) {
                for (String spell : spells(start, len, false)) {
                    codes.add(look(new Seg(start, start + len, Set.of(spell), false)));
                }
            }
        }
    }

    /** Full pinyin: the split with the fewest syllables, a syllable's start counting more than a whole one. */
    private List<Seg> splitPinyin(int from) {
        int n = keys.length();
        int[] cost = new int[n + 1];
        int[] length = new int[n + 1];
        boolean[] prefix = new boolean[n + 1];
        for (int i = n - 1; i >= from; i--) {
            cost[i] = Integer.MAX_VALUE;
            if (keys.charAt(i) == '\'') {
                cost[i] = cost[i + 1];
                continue;
            }
            for (int len = Math.min(6, run(i)); len > 0; len--) {
                int c = !spells(i, len, false).isEmpty() ? 10 : !spells(i, len, true).isEmpty() ? 15 : len == 1 ? 100 : -1;
                if (c > 0 && c + cost[i + len] < cost[i]) {
                    cost[i] = c + cost[i + len];
                    length[i] = len;
                    prefix[i] = c != 10;
                }
            }
        }
        List<Seg> list = new ArrayList<>();
        for (int i = from; i < n; i++) {
            if (keys.charAt(i) != '\'') {
                Set<String> spells = spells(i, length[i], prefix[i]);
                list.add(new Seg(i, i + length[i], spells.isEmpty() ? Set.of(String.valueOf(keys.charAt(i))) : spells, prefix[i]));
                i += length[i] - 1;
            }
        }
        return list;
    }

    /** Shuangpin: two keys a syllable; a key left over (or a pair that reads as nothing) is an initial being typed. */
    private List<Seg> splitShuangpin(int from) {
        List<Seg> list = new ArrayList<>();
        for (int i = from; i < keys.length(); i++) {
            char key = keys.charAt(i);
            if (key == '\'') {
                continue;
            }
            Set<String> spells = i + 1 < keys.length() ? pair(key, keys.charAt(i + 1)) : Set.of();
            if (!spells.isEmpty()) {
                list.add(new Seg(i, i + 2, spells, false));
                i++;
            } else {
                Set<String> initials = new LinkedHashSet<>();
                for (char letter : letters(key).toCharArray()) {
                    initials.addAll(initials(letter));
                    if ("aeo".indexOf(letter) >= 0) {
                        initials.add(String.valueOf(letter));
                    }
                }
                list.add(new Seg(i, i + 1, initials.isEmpty() ? Set.of(String.valueOf(key)) : initials, !initials.isEmpty()));
            }
        }
        return list;
    }

    /** The syllables that two shuangpin keys can spell. */
    private Set<String> pair(char key1, char key2) {
        Set<String> out = new LinkedHashSet<>();
        for (char k1 : letters(key1).toCharArray()) {
            for (char k2 : letters(key2).toCharArray()) {
                List<String> list = new ArrayList<>(spFinals.getOrDefault(k2, List.of()));
                if ("aoeiu".indexOf(k2) >= 0) {
                    list.add(String.valueOf(k2));
                }
                for (String initial : initials(k1)) {
                    for (String fin : list) {
                        String syllable = initial + ("jqxy".indexOf(initial.charAt(0)) >= 0 && fin.startsWith("v") ? "u" + fin.substring(1) : fin);
                        if (dict().containsKey(syllable)) {
                            out.add(syllable);
                        }
                    }
                }
                if ("aeo".indexOf(k1) >= 0) {
                    list.add("" + k1 + k2);
                    for (String fin : list) {
                        if (dict().containsKey(fin) && "aeo".indexOf(fin.charAt(0)) >= 0 && (k1 == 'o' || fin.charAt(0) == k1)) {
                            out.add(fin);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** The initials a shuangpin key stands for: its own consonant, and zh, ch or sh where the scheme puts them. */
    private List<String> initials(char key) {
        List<String> list = new ArrayList<>();
        if ("bpmfdtnlgkhjqxrzcsyw".indexOf(key) >= 0) {
            list.add(String.valueOf(key));
        }
        list.addAll(spInitials.getOrDefault(key, List.of()));
        return list;
    }

    /** Shuangpin keyboard with a scheme chosen. */
    private boolean shuangpin() {
        return (keyboard == KEYBOARD_SP_QWERTY || keyboard == KEYBOARD_SP_PHONE) && !spFinals.isEmpty();
    }

    /** The keys from i up to the next apostrophe. */
    private int run(int i) {
        int end = i;
        while (end < keys.length() && keys.charAt(end) != '\'') {
            end++;
        }
        return end - i;
    }

    /** The syllables (or starts of syllables) that len keys from i can spell. */
    private Set<String> spells(int start, int len, boolean prefix) {
        Set<String> out = new TreeSet<>();
        for (String syllable : dict().keySet()) {
            if (prefix ? syllable.length() > len : syllable.length() == len) {
                boolean fits = true;
                for (int j = 0; j < len && fits; j++) {
                    // v stands for the u (ü) of ju, qu, xu and yu too, as the numeric codes spell it.
                    fits = letters(keys.charAt(start + j)).indexOf(syllable.charAt(j)) >= 0
                            || keys.charAt(start + j) == 'v' && syllable.charAt(j) == 'u' && j > 0
                            && "jqxy".indexOf(syllable.charAt(j - 1)) >= 0;
                }
                if (fits) {
                    out.add(syllable.substring(0, len));
                }
            }
        }
        return out;
    }

    /** The letters a key stands for: a digit's on the phone keypad, else the key itself. */
    private static String letters(char key) {
        return key >= '0' && key <= '9' ? PHONE_KEYS[key - '0'] : String.valueOf(key);
    }

    /** Fills the segment's characters, most frequent first, and the spelling shown for it. */
    private static Seg look(Seg seg) {
        List<Character> all = new ArrayList<>();
        Map<Character, String> spellOf = new HashMap<>();
        Map<Character, Integer> order = new HashMap<>();
        for (String spell : seg.spells) {
            for (String syllable : seg.prefix ? dict().subMap(spell, spell + '{').keySet() : Set.of(spell)) {
                for (char c : dict().getOrDefault(syllable, "").toCharArray()) {
                    Integer old = order.get(c);
                    if (old == null) {
                        all.add(c);
                    }
                    if (old == null || order(c, syllable) < old) {
                        order.put(c, order(c, syllable));
                        spellOf.put(c, spell);
                    }
                }
            }
        }
        all.sort((a, b) -> order.get(a) - order.get(b));
        StringBuilder chars = new StringBuilder();
        for (char c : all) {
            chars.append(c);
        }
        seg.chars = chars.toString();
        seg.shown = all.isEmpty() ? seg.spells.iterator().next() : spellOf.get(all.get(0));
        return seg;
    }

    /** A character comes by its rank, after all others when the syllable isn't its first reading. */
    private static int order(char c, String syllable) {
        return rank[c - FIRST_CJK] + (syllable.equals(first[c - FIRST_CJK]) ? 0 : 1 << 24);
    }

    private static int put(String text, char[] output, int limit) {
        int length = Math.min(text.length(), Math.min(limit, output.length - 1));
        text.getChars(0, length, output, 0);
        output[length] = 0;
        return length;
    }

    /** Inverts pinyin4j's readings of the common CJK range into syllable to characters, once per class loader. */
    private static synchronized TreeMap<String, String> dict() {
        if (dict != null) {
            return dict;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        Charset gb2312 = Charset.forName("GB2312");
        rank = new int[LAST_CJK - FIRST_CJK + 1];
        first = new String[rank.length];
        Map<String, List<Character>> map = new TreeMap<>();
        for (char c = FIRST_CJK; c <= LAST_CJK; c++) {
            byte[] gb = String.valueOf(c).getBytes(gb2312);
            int level = gb.length < 2 ? 2 : (gb[0] & 0xFF) < 0xD8 ? 0 : 1;
            int common = COMMON.indexOf(c);
            rank[c - FIRST_CJK] = common >= 0 ? common : COMMON.length() + (level << 16) + c;
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                for (String syllable : new LinkedHashSet<>(Arrays.asList(readings == null ? new String[0] : readings))) {
                    if (syllable.matches("[a-z]*[aeiouv][a-z]*")) {
                        first[c - FIRST_CJK] = first[c - FIRST_CJK] == null ? syllable : first[c - FIRST_CJK];
                        map.computeIfAbsent(syllable, k -> new ArrayList<>()).add(c);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
        }
        TreeMap<String, String> out = new TreeMap<>();
        map.forEach((syllable, chars) -> {
            chars.sort((a, b) -> order(a, syllable) - order(b, syllable));
            StringBuilder text = new StringBuilder();
            chars.forEach(text::append);
            out.put(syllable, text.toString());
        });
        dict = out;
        return dict;
    }
}
