// Stands in for the card reader device behind libdc_mobile_mate.so: the one simulated reader that
// ShadowBasicOper, ShadowPortOper and ShadowXaYlk answer from. A test or the example sets it up.
package com.alrilor.stubs;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.driver.utils.HexDump;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The simulated reader: the replies a test set, what the code sent, the ID card in the reader and
 * the XaYlk card fields. All state is static and every method is synchronized, because PbocPro
 * polls the reader from a background thread. {@link #reset()} clears it all; Robolectric calls it
 * after each test through ShadowBasicOper's @Resetter, which ReaderShadowProvider hooks in.
 */
public final class SimulatedReader {

    private static final Map<String, List<String>> replies = new HashMap<>();
    private static final Map<String, Integer> intReplies = new HashMap<>();
    private static final List<String> sent = new ArrayList<>();
    private static final List<byte[]> strips = new ArrayList<>();
    /** text, photo, finger, extra of the ID card in the reader; null when there is none. */
    private static byte[][] idCard;
    /** The 15 buffers of the last XaYlk.WriteCardInfo; null before any write. */
    private static byte[][] cardInfo;
    private static int permissionConfirmations;

    private SimulatedReader() {
    }

    /**
     * Sets what the String native nativeName answers. Several replies are answered in turn and the
     * last one keeps being answered, so a poll can see "0001|" and then "0000|". A null reply
     * answers null. With no replies the native answers the not-set failure again.
     */
    public static synchronized void reply(String nativeName, String... answers) {
        put(nativeName, answers);
    }

    /**
     * Like {@link #reply}, for one command of a command-style call. The command is the call's
     * first argument as {@link #sent()} shows it: the APDU hex of dc_cpuapduresponInt_hex and
     * dc_pro_commandhex, "8" for dc_read_hex(8), and so on. Looked up before the by-name reply.
     */
    public static synchronized void replyTo(String nativeName, String command, String... answers) {
        put(nativeName + "\n" + command, answers);
    }

    /** Sets what the int native nativeName answers (0 when not set; XaYlk OpenPort 3). */
    public static synchronized void replyInt(String nativeName, int value) {
        intReplies.put(nativeName, value);
    }

    /**
     * Every native call so far, in order, as "name(arg1,arg2,...)": byte[] arguments as upper-case
     * hex of their content when called (out buffers so show their zeros), a Context as "context",
     * null as "null", anything else as String.valueOf.
     */
    public static synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }

    /** The picData of each dc_printPicture call, in order. */
    public static synchronized List<byte[]> printedStrips() {
        return new ArrayList<>(strips);
    }

    /**
     * Puts an ID card in the reader for the raw dc_SamAReadCardInfo: text (256 bytes UCS-2LE in
     * the card's fixed layout), photo (the encoded photo), fingerprint and extra data, as the card
     * holds them. A null part reads as empty.
     */
    public static synchronized void insertIdCard(byte[] text, byte[] photo, byte[] finger, byte[] extra) {
        idCard = new byte[][]{copy(text), copy(photo), copy(finger), copy(extra)};
    }

    /** Scans a barcode: hands its UTF-8 bytes to BasicOper.dc_BardCodeReceive, as the driver does. */
    public static void scanBarcode(String code) {
        BasicOper.dc_BardCodeReceive(code.getBytes(StandardCharsets.UTF_8));
    }

    /** How many times PortOper.dc_permissions_confirm was called. */
    public static synchronized int permissionConfirmations() {
        return permissionConfirmations;
    }

    /** Clears the replies, the record, the ID card and the XaYlk fields. */
    public static synchronized void reset() {
        replies.clear();
        intReplies.clear();
        sent.clear();
        strips.clear();
        idCard = null;
        cardInfo = null;
        permissionConfirmations = 0;
    }

    // Used by the shadows.

    /** Records the call and answers what was set for it, or "0001|no reply set". */
    static synchronized String answer(String name, Object... args) {
        record(name, args);
        List<String> list = repliesFor(name, args);
        return list == null ? "0001|no reply set" : next(list);
    }

    /** Records the call and answers the int set for it, or otherwise. */
    static synchronized int answerInt(String name, int otherwise, Object... args) {
        record(name, args);
        Integer value = intReplies.get(name);
        return value == null ? otherwise : value;
    }

    /**
     * Records the call; copies the UTF-8 bytes of the reply set for it into out and answers 0, or
     * answers -1 when no reply (or a null one) is set.
     */
    static synchronized int answerInto(String name, byte[] out, Object... args) {
        record(name, args);
        List<String> list = repliesFor(name, args);
        String reply = list == null ? null : next(list);
        if (reply == null) {
            return -1;
        }
        put(reply.getBytes(StandardCharsets.UTF_8), out);
        return 0;
    }

    static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ",").append(text(args[i]));
        }
        sent.add(call.append(')').toString());
    }

    static synchronized void printed(byte[] picData) {
        strips.add(copy(picData));
    }

    static synchronized void permissionConfirmed() {
        permissionConfirmations++;
    }

    /** The raw ID card read: see {@link #insertIdCard}. Answers -1 with no card in the reader. */
    static synchronized short readIdCard(byte[][] lengths, byte[][] buffers) {
        if (idCard == null) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            int n = buffers[i] == null ? 0 : Math.min(idCard[i].length, buffers[i].length);
            if (n > 0) {
                System.arraycopy(idCard[i], 0, buffers[i], 0, n);
            }
            if (lengths[i] != null) {
                for (int b = 0; b < 4 && b < lengths[i].length; b++) {
                    lengths[i][b] = (byte) (n >> (8 * b));
                }
            }
        }
        return 0;
    }

    static synchronized void writeCardInfo(byte[][] buffers) {
        cardInfo = new byte[buffers.length][];
        for (int i = 0; i < buffers.length; i++) {
            cardInfo[i] = copy(buffers[i]);
        }
    }

    /** Copies the written fields back; -1 when nothing was written. */
    static synchronized int readCardInfo(byte[][] buffers) {
        if (cardInfo == null) {
            return -1;
        }
        for (int i = 0; i < buffers.length; i++) {
            put(cardInfo[i], buffers[i]);
        }
        return 0;
    }

    /** Copies data into out, cut to its size, and zeroes the rest of out. */
    static void put(byte[] data, byte[] out) {
        if (out == null) {
            return;
        }
        Arrays.fill(out, (byte) 0);
        System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
    }

    static String text(Object arg) {
        if (arg instanceof byte[]) {
            return HexDump.toHexString((byte[]) arg);
        }
        if (arg instanceof android.content.Context) {
            return "context";
        }
        return String.valueOf(arg);
    }

    private static void put(String key, String[] answers) {
        if (answers == null) {
            answers = new String[]{null};
        }
        if (answers.length == 0) {
            replies.remove(key);
        } else {
            replies.put(key, new ArrayList<>(Arrays.asList(answers)));
        }
    }

    private static List<String> repliesFor(String name, Object[] args) {
        List<String> list = args.length > 0 ? replies.get(name + "\n" + text(args[0])) : null;
        return list != null ? list : replies.get(name);
    }

    private static String next(List<String> list) {
        return list.size() > 1 ? list.remove(0) : list.get(0);
    }

    private static byte[] copy(byte[] data) {
        return data == null ? new byte[0] : data.clone();
    }
}
